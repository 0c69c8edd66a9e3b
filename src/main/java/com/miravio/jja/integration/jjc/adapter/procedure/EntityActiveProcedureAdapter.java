/*
 * Bridges EntityActive procedure hooks to Mahoraga adaptation logic and to damage-attribution
 * targeting. resolveEntityActiveEquipmentRead returns the stack to use together with a context
 * exposed as Object, and that Object type matches the context parameter of the later data-key,
 * progress, output, message, sound and skip hooks. Each of those hooks narrows its context through
 * asLoopContext before delegating to MahoragaJjcAdaptationBridge. The two targeting methods take
 * no context and call DamageAttributionTargeting directly.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.DamageAttributionTargeting;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaEntityActiveEquipmentRead;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaJjcAdaptationBridge;
import com.miravio.jja.jujutsu.ct.character.mahoraga.MahoragaJjcLoopContext;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;

public final class EntityActiveProcedureAdapter {
	private EntityActiveProcedureAdapter() {
	}

	/**
	 * Copies the bridge's result into this class's own EquipmentRead, so callers deal only with an
	 * ItemStack and an Object, not with the Mahoraga read type.
	 */
	public static EquipmentRead resolveEntityActiveEquipmentRead(Entity entity, LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
		MahoragaEntityActiveEquipmentRead read = MahoragaJjcAdaptationBridge.resolveEntityActiveEquipmentRead(entity, livingEntity, equipmentSlot, original);
		return new EquipmentRead(read.stack(), read.context());
	}

	public static void applyHighestDamageTarget(LevelAccessor world, Entity entity) {
		DamageAttributionTargeting.applyHighestDamageTarget(world, entity);
	}

	/**
	 * Passes the entity to DamageAttributionTargeting.clearIfNonCombat, which decides whether a
	 * non-combat state applies before clearing.
	 */
	public static void clearDamageLedgerIfNonCombat(Entity entity) {
		DamageAttributionTargeting.clearIfNonCombat(entity);
	}

	public static String resolveJjcAdaptationDataKey(Object context, CompoundTag tag, String key, String originalValue) {
		return MahoragaJjcAdaptationBridge.resolveDataKey(asLoopContext(context), tag, key, originalValue);
	}

	/**
	 * The bridge gets the narrowed context, the tag and key being written, and the original value,
	 * and returns the number that is actually written.
	 */
	public static double resolveJjcAdaptationProgressWrite(Object context, CompoundTag tag, String key, double originalValue) {
		return MahoragaJjcAdaptationBridge.resolveProgressWrite(asLoopContext(context), tag, key, originalValue);
	}

	/**
	 * Hands the caller's original result, both flags and the heal ratio to the bridge, which
	 * returns the final boolean.
	 */
	public static boolean finalizeJjcAdaptationOutput(Object context, boolean original, boolean jjcAdaptationCycle,
			boolean mahoraga, double jjcHealRatio) {
		return MahoragaJjcAdaptationBridge.finalizeOutput(asLoopContext(context), original, jjcAdaptationCycle, mahoraga, jjcHealRatio);
	}

	public static Component resolveJjcGenericAdaptationMessage(Object context, Component original) {
		return MahoragaJjcAdaptationBridge.resolveGenericMessage(asLoopContext(context), original);
	}

	public static Object resolveJjcSoundValue(Object context, ResourceLocation location, Object originalValue) {
		return MahoragaJjcAdaptationBridge.resolveSoundValue(asLoopContext(context), location, originalValue);
	}

	/**
	 * A true result tells the caller not to set the entity's health for this context.
	 */
	public static boolean shouldSkipJjcSetHealth(Object context, LivingEntity livingEntity) {
		return MahoragaJjcAdaptationBridge.shouldSkipSetHealth(asLoopContext(context), livingEntity);
	}

	public static boolean shouldSkipJjcRegenerationRemoval(Object context, LivingEntity livingEntity, MobEffect effect) {
		return MahoragaJjcAdaptationBridge.shouldSkipRegenerationRemoval(asLoopContext(context), livingEntity, effect);
	}

	/**
	 * Any value that is not a MahoragaJjcLoopContext, null included, becomes null, so the bridge
	 * methods get either the proper type or null and never a wrong type.
	 */
	private static MahoragaJjcLoopContext asLoopContext(Object context) {
		return context instanceof MahoragaJjcLoopContext loopContext ? loopContext : null;
	}

	/**
	 * Carries the resolved stack and the context typed as Object, the type that the other hooks'
	 * context parameters accept.
	 */
	public record EquipmentRead(ItemStack stack, Object context) {
	}
}
