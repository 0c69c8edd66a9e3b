/*
 * Reduces incoming damage for a body-part health model. applyGlobalResistance scales one amount by
 * an effect amplifier. applyPartProtection takes damage per BodyPart and resolves equipment once
 * into a ProtectionContext. It then applies, for each part, armor and toughness from the slots
 * that cover that part, followed by enchantment protection from the same slots. A set of
 * already-hurt slots is shared across the call so the same armor piece is worn only once, and
 * every result passes through sanitize so it is finite and not negative.
 */
package com.miravio.jja.jujutsu.body;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

final class BodyHealthPartProtectionService {

	/**
	 * Amounts at or below this count as no damage and skip all further work.
	 */
	private static final float EPSILON = 0.0001F;
	private static final List<EquipmentSlot> ARMOR_SLOTS = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);

	private BodyHealthPartProtectionService() {
	}

	static float applyGlobalResistance(@Nullable LivingEntity entity, @Nullable DamageSource damageSource, float amount) {
		// Null inputs, negligible damage and sources tagged f_268437_ pass through with only
		// sanitize applied.
		if (entity == null || amount <= EPSILON || damageSource == null || damageSource.m_269533_(DamageTypeTags.f_268437_)) {
			return sanitize(amount);
		}
		if (!entity.m_21023_(MobEffects.f_19606_) || damageSource.m_269533_(DamageTypeTags.f_268630_)) {
			return sanitize(amount);
		}
		// Each resistance level removes another fifth of the damage
		int amplifier = entity.m_21124_(MobEffects.f_19606_).m_19564_();
		// Worked example: amplifier 0 keeps 20/25, so 10 damage becomes 8, and amplifier 3 keeps
		// 5/25. Amplifier 4 or higher gives a zero or negative share, which the max below clamps
		// to 0.
		int keptPercent = 25 - (amplifier + 1) * 5;
		float original = amount;
		float adjusted = (float)Math.max((double)amount * keptPercent / 25.0D, 0.0D);
		float resisted = original - adjusted;
		// The resisted amount is recorded in tenths, so 2 resisted adds 20. A defending server
		// player gets the first stat; otherwise a server-player attacker gets the second.
		if (resisted > EPSILON && resisted < Float.MAX_VALUE) {
			if (entity instanceof ServerPlayer serverPlayer) {
				serverPlayer.m_6278_(Stats.f_12988_.m_12902_(Stats.f_12934_), Math.round(resisted * 10.0F));
			} else if (damageSource.m_7639_() instanceof ServerPlayer attacker) {
				attacker.m_6278_(Stats.f_12988_.m_12902_(Stats.f_12930_), Math.round(resisted * 10.0F));
			}
		}
		return sanitize(adjusted);
	}

	/**
	 * Returns a fresh map and never writes to damageByPart. A null entity or a null or empty map
	 * gives an empty result, and null keys, null values and negligible amounts are skipped. One
	 * ProtectionContext and one damagedArmorSlots set serve all parts of the call, so two arms
	 * that both map to CHEST wear the chest piece once.
	 */
	static EnumMap<BodyPart, Float> applyPartProtection(@Nullable LivingEntity entity, @Nullable DamageSource damageSource, EnumMap<BodyPart, Float> damageByPart) {
		EnumMap<BodyPart, Float> adjusted = new EnumMap<>(BodyPart.class);
		if (entity == null || damageByPart == null || damageByPart.isEmpty()) {
			return adjusted;
		}
		// A null source is replaced with one taken from the entity, so the tag checks further down
		// never see null.
		DamageSource resolvedSource = damageSource == null ? entity.m_269291_().m_269264_() : damageSource;
		ProtectionContext protectionContext = ProtectionContext.resolve(entity);
		EnumSet<EquipmentSlot> damagedArmorSlots = EnumSet.noneOf(EquipmentSlot.class);
		for (Map.Entry<BodyPart, Float> entry : damageByPart.entrySet()) {
			BodyPart part = entry.getKey();
			float amount = sanitize(entry.getValue() == null ? 0.0F : entry.getValue().floatValue());
			if (part == null || amount <= EPSILON) {
				continue;
			}
			BodyHealthDamagePlan.putPositive(adjusted, part, applyPartProtection(entity, resolvedSource, part, amount, protectionContext, damagedArmorSlots));
		}
		return adjusted;
	}

	private static float applyPartProtection(LivingEntity entity, DamageSource damageSource, BodyPart part, float amount, ProtectionContext protectionContext, EnumSet<EquipmentSlot> damagedArmorSlots) {
		List<EquipmentSlot> slots = protectionSlots(part);
		float adjusted = applyArmorSlots(entity, damageSource, slots, amount, protectionContext, damagedArmorSlots);
		// Enchantment protection works on what armor left over; if armor already brought the
		// amount to EPSILON or below, the part takes 0.
		return adjusted <= EPSILON ? 0.0F : applyEnchantmentSlots(entity, damageSource, slots, adjusted);
	}

	private static float applyArmorSlots(LivingEntity entity, DamageSource damageSource, List<EquipmentSlot> slots, float amount, ProtectionContext protectionContext, EnumSet<EquipmentSlot> damagedArmorSlots) {
		// Sources tagged f_268490_ and observed soul damage skip armor entirely, and in that case
		// no durability is lost either.
		if (amount <= EPSILON || damageSource.m_269533_(DamageTypeTags.f_268490_) || BodySoulRecoveryAccess.isObservedSoulDamage(damageSource)) {
			return sanitize(amount);
		}
		float armor = 0.0F;
		float toughness = 0.0F;
		for (EquipmentSlot slot : slots) {
			SlotProtection slotProtection = protectionContext.slot(slot);
			armor += slotProtection.armor();
			toughness += slotProtection.toughness();
			// Each armor piece loses durability at most once per damage application
			if ((slotProtection.armor() > EPSILON || slotProtection.toughness() > EPSILON) && damagedArmorSlots.add(slot)) {
				// Durability comes off the equipped original stack and uses the amount before
				// armor, ahead of the reduction below.
				hurtVanillaArmorStack(entity, damageSource, slot, slotProtection.original(), amount);
			}
		}
		// Global armor can be negative, so the sum is clamped at 0. For a leg part, LEGS and FEET
		// armor are added together with the global share.
		armor = Math.max(armor + protectionContext.globalArmor(), 0.0F);
		toughness = Math.max(toughness + protectionContext.globalToughness(), 0.0F);
		// With no armor and no toughness the amount is returned as is instead of running the
		// CombatRules reduction.
		return armor <= EPSILON && toughness <= EPSILON ? sanitize(amount) : sanitize(CombatRules.m_19272_(amount, armor, toughness));
	}

	private static float applyEnchantmentSlots(LivingEntity entity, DamageSource damageSource, List<EquipmentSlot> slots, float amount) {
		if (amount <= EPSILON || damageSource.m_269533_(DamageTypeTags.f_268413_)) {
			return sanitize(amount);
		}
		// Only the slots covering this part count, each through its resolved stack, and empty
		// stacks are dropped.
		List<ItemStack> stacks = new ArrayList<>();
		for (EquipmentSlot slot : slots) {
			ItemStack original = entity.m_6844_(slot);
			ItemStack stack = BodyProtectionEquipment.resolve(entity, slot, original);
			if (stack != null && !stack.m_41619_()) {
				stacks.add(stack);
			}
		}
		if (stacks.isEmpty()) {
			return sanitize(amount);
		}
		int protection = EnchantmentHelper.m_44856_(stacks, damageSource);
		// A protection value of 0 or below leaves the amount unchanged.
		return protection <= 0 ? sanitize(amount) : sanitize(CombatRules.m_19269_(amount, protection));
	}

	private static List<EquipmentSlot> protectionSlots(BodyPart part) {
		// Every arm, extra arms included, is covered by the chest slot, and each leg by both LEGS
		// and FEET.
		return switch (part) {
			case HEAD -> List.of(EquipmentSlot.HEAD);
			case TORSO, RIGHT_ARM, LEFT_ARM, RIGHT_EXTRA_ARM, LEFT_EXTRA_ARM -> List.of(EquipmentSlot.CHEST);
			case RIGHT_LEG, LEFT_LEG -> List.of(EquipmentSlot.LEGS, EquipmentSlot.FEET);
		};
	}

	private static void hurtVanillaArmorStack(LivingEntity entity, DamageSource damageSource, EquipmentSlot slot, ItemStack original, float amount) {
		// Only stacks whose item is an ArmorItem lose durability here.
		if (original == null || original.m_41619_() || !(original.m_41720_() instanceof ArmorItem)) {
			return;
		}
		if (damageSource.m_269533_(DamageTypeTags.f_268745_) && original.m_41720_().m_41475_()) {
			return;
		}
		// Wear is a quarter of the damage, truncated and at least 1: 10 damage wears 2, and 3
		// damage wears 1.
		float durabilityDamage = amount / 4.0F;
		if (durabilityDamage < 1.0F) {
			durabilityDamage = 1.0F;
		}
		int itemDamage = Math.max((int)durabilityDamage, 1);
		original.m_41622_(itemDamage, entity, livingEntity -> livingEntity.m_21166_(slot));
	}

	/**
	 * Adds up the m_22218_ value of each modifier the stack gives for this attribute in this slot;
	 * no other source of the attribute is included.
	 */
	private static double attributeValue(ItemStack stack, EquipmentSlot slot, Attribute attribute) {
		double value = 0.0D;
		for (AttributeModifier modifier : stack.m_41638_(slot).get(attribute)) {
			value += modifier.m_22218_();
		}
		return value;
	}

	/**
	 * NaN and infinities become 0, and negatives clamp to 0.
	 */
	private static float sanitize(float amount) {
		return Float.isFinite(amount) ? Math.max(amount, 0.0F) : 0.0F;
	}

	/**
	 * Holds per-slot protection for the four armor slots, plus the share of the entity's total
	 * armor and toughness that those slots do not account for.
	 */
	private record ProtectionContext(EnumMap<EquipmentSlot, SlotProtection> slots, float globalArmor, float globalToughness) {
		static ProtectionContext resolve(LivingEntity entity) {
			EnumMap<EquipmentSlot, SlotProtection> slots = new EnumMap<>(EquipmentSlot.class);
			float equipmentArmor = 0.0F;
			float equipmentToughness = 0.0F;
			for (EquipmentSlot slot : ARMOR_SLOTS) {
				ItemStack original = entity.m_6844_(slot);
				// Protection values come from the resolved stack, while the original stack is kept
				// for durability wear.
				ItemStack stack = BodyProtectionEquipment.resolve(entity, slot, original);
				SlotProtection protection = SlotProtection.resolve(stack, slot, original);
				slots.put(slot, protection);
				equipmentArmor += protection.armor();
				equipmentToughness += protection.toughness();
			}
			// Armor and toughness not coming from the equipped armor pieces apply to every part
			float globalArmor = entity.m_21230_() - equipmentArmor;
			float globalToughness = (float)entity.m_21133_(Attributes.f_22285_) - equipmentToughness;
			return new ProtectionContext(slots, globalArmor, globalToughness);
		}

		SlotProtection slot(EquipmentSlot slot) {
			// Slots outside ARMOR_SLOTS fall back to EMPTY and add nothing.
			return this.slots.getOrDefault(slot, SlotProtection.EMPTY);
		}
	}

	private record SlotProtection(float armor, float toughness, ItemStack original) {
		/**
		 * Shared zero protection for missing or empty stacks.
		 */
		private static final SlotProtection EMPTY = new SlotProtection(0.0F, 0.0F, ItemStack.f_41583_);

		static SlotProtection resolve(ItemStack stack, EquipmentSlot slot, ItemStack original) {
			if (stack == null || stack.m_41619_()) {
				return EMPTY;
			}
			return new SlotProtection((float)attributeValue(stack, slot, Attributes.f_22284_), (float)attributeValue(stack, slot, Attributes.f_22285_), original == null ? ItemStack.f_41583_ : original);
		}
	}
}
