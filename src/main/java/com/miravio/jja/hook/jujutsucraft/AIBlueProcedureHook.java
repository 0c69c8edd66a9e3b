/*
 * Static pass-through points for the Blue projectile AI. Targeting distance and velocity go to the
 * mobility API, equipment reads to the equipment API, Maximum Blue ticking and discard checks to
 * the Gojo projectile service, and field damage to the combat damage API. No state is held, and
 * each method returns its delegate's result unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.JjaCombatDamageApi;
import com.miravio.jja.feature.equipment.curios.JjaEquipmentApi;
import com.miravio.jja.feature.jja.technique.family.gojo.GojoBlueRedProjectileService;
import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AIBlueProcedureHook {
	/**
	 * Fixed cue handed with every Blue field tick to the per-tick continuous hit call.
	 */
	private static final String JJA_BLUE_FIELD_DAMAGE_CUE = "jja_gojo_blue_field_damage";

	private AIBlueProcedureHook() {
	}

	public static double scaleTargetingDistance(Entity entity, double originalDistance) {
		return JjaPlayerMobilityApi.scaleMaxDistance(entity, originalDistance);
	}

	public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
		return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
	}

	public static ItemStack resolveEquipmentRead(LivingEntity livingEntity, EquipmentSlot equipmentSlot, ItemStack original) {
		return JjaEquipmentApi.resolveEquipmentRead(livingEntity, equipmentSlot, original);
	}

	public static boolean tickMaximumBlueVisualOnly(LevelAccessor level, Entity entity) {
		return GojoBlueRedProjectileService.tickMaximumBlueVisualOnly(level, entity);
	}

	public static void tickMaximumBlueAfterUpstream(Entity entity) {
		GojoBlueRedProjectileService.tickMaximumBlueAfterUpstream(entity);
	}

	public static boolean shouldSuppressMaximumBlueDiscard(Entity entity) {
		return GojoBlueRedProjectileService.shouldSuppressMaximumBlueDiscard(entity);
	}

	/**
	 * The normal damage is passed as a Runnable rather than run here, so the combat damage API
	 * decides whether and when it executes.
	 */
	public static void runBlueFieldTickDamage(Entity blue, Runnable normalBlueDamage) {
		JjaCombatDamageApi.runPerTickContinuousTechniqueHit(
				blue,
				JJA_BLUE_FIELD_DAMAGE_CUE,
				normalBlueDamage
		);
	}
}
