/*
 * Rescales the base max health of non-player entities registered under the jujutsucraft namespace
 * that carry a strength effect lasting at least 1,000,000 ticks. It multiplies the original base
 * by 3 / (amplifier + 3) and sets armor toughness to 0.15 per amplifier level. Because it runs on
 * every living tick, isCandidate skips entities whose persistent data already marks them as
 * normalized at the current formula version. The original base is stored and reused, so a later
 * pass at a newer version starts from the untouched value instead of compounding the multiplier.
 */
package com.miravio.jja.feature.world.spawn;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

public final class JujutsucraftNonPlayerHealthNormalizationService {
	private static final String JUJUTSUCRAFT_NAMESPACE = "jujutsucraft";
	private static final String JJA_HEALTH_NORMALIZED = "jjaNonPlayerHealthNormalized";
	private static final String JJA_HEALTH_NORMALIZED_ORIGINAL_BASE = "jjaNonPlayerHealthNormalizedOriginalBase";
	private static final String JJA_HEALTH_NORMALIZED_FORMULA_VERSION = "jjaNonPlayerHealthNormalizedFormulaVersion";
	private static final String JJA_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER = "jjaNonPlayerHealthNormalizedStrengthAmplifier";
	private static final String JJA_HEALTH_NORMALIZED_HEALTH_MULTIPLIER = "jjaNonPlayerHealthNormalizedHealthMultiplier";
	private static final String JJA_HEALTH_NORMALIZED_ARMOR_TOUGHNESS = "jjaNonPlayerHealthNormalizedArmorToughness";
	private static final int PERMANENT_STRENGTH_DURATION_THRESHOLD = 1_000_000;
	/**
	 * Entities tagged with a lower version, or with no version, are normalized again on their next
	 * tick.
	 */
	private static final int CURRENT_FORMULA_VERSION = 2;
	private static final double HEALTH_MULTIPLIER_NUMERATOR = 3.0D;
	private static final double HEALTH_MULTIPLIER_STRENGTH_OFFSET = 3.0D;
	private static final double ARMOR_TOUGHNESS_PER_STRENGTH_AMPLIFIER = 0.15D;

	private JujutsucraftNonPlayerHealthNormalizationService() {
	}

	public static void normalizeIfReady(LivingEntity entity) {
		if (!isCandidate(entity)) {
			return;
		}

		MobEffectInstance strength = entity.m_21124_(MobEffects.f_19600_);
		if (!isPermanentStrength(strength)) {
			return;
		}

		// Clamping at 0 keeps the multiplier's denominator at 3 or more, so it never divides by
		// zero or turns negative.
		int strengthAmplifier = Math.max(strength.m_19564_(), 0);
		double healthMultiplier = resolveHealthMultiplier(strengthAmplifier);

		AttributeInstance maxHealth = entity.m_21051_(Attributes.f_22276_);
		if (maxHealth == null) {
			return;
		}

		CompoundTag data = entity.getPersistentData();
		double originalBaseMaxHealth = resolveOriginalBaseMaxHealth(data, maxHealth);
		// This also aborts for a flagged entity that lacks the stored base, because that path
		// returns 0.
		if (originalBaseMaxHealth <= 0.0D || !Double.isFinite(originalBaseMaxHealth)) {
			return;
		}

		double normalizedBaseMaxHealth = originalBaseMaxHealth * healthMultiplier;
		if (normalizedBaseMaxHealth <= 0.0D || !Double.isFinite(normalizedBaseMaxHealth)) {
			return;
		}
		// The base is set here directly only when the technique API call returns false; health is
		// then kept unless it exceeds the value m_21233_ gives after the change.
		if (!JjaTechniqueApi.normalizeSummonEnhancementBaseMaxHealth(entity, normalizedBaseMaxHealth)) {
			float healthBeforeNormalize = entity.m_21223_();
			maxHealth.m_22100_(normalizedBaseMaxHealth);
			entity.m_21153_(Math.min(healthBeforeNormalize, entity.m_21233_()));
		}

		double armorToughness = resolveArmorToughness(strengthAmplifier);
		applyArmorToughness(entity, armorToughness);

		// Tags are written only after every step succeeds, so an early return leaves the entity to
		// be retried on a later tick.
		data.m_128379_(JJA_HEALTH_NORMALIZED, true);
		data.m_128347_(JJA_HEALTH_NORMALIZED_ORIGINAL_BASE, originalBaseMaxHealth);
		data.m_128405_(JJA_HEALTH_NORMALIZED_FORMULA_VERSION, CURRENT_FORMULA_VERSION);
		data.m_128405_(JJA_HEALTH_NORMALIZED_STRENGTH_AMPLIFIER, strengthAmplifier);
		data.m_128347_(JJA_HEALTH_NORMALIZED_HEALTH_MULTIPLIER, healthMultiplier);
		data.m_128347_(JJA_HEALTH_NORMALIZED_ARMOR_TOUGHNESS, armorToughness);
	}

	private static boolean isCandidate(LivingEntity entity) {
		if (entity == null || entity.m_9236_().m_5776_() || entity instanceof Player) {
			return false;
		}
		CompoundTag data = entity.getPersistentData();
		// An entity is skipped only when the flag is set and the stored version is at least the
		// current one; otherwise it is normalized again.
		if (data.m_128471_(JJA_HEALTH_NORMALIZED)
				&& data.m_128451_(JJA_HEALTH_NORMALIZED_FORMULA_VERSION) >= CURRENT_FORMULA_VERSION) {
			return false;
		}
		ResourceLocation entityTypeId = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
		return entityTypeId != null && JUJUTSUCRAFT_NAMESPACE.equals(entityTypeId.m_135827_());
	}

	private static boolean isPermanentStrength(MobEffectInstance strength) {
		// A missing effect, or one shorter than the threshold, leaves the entity unchanged.
		return strength != null && strength.m_19557_() >= PERMANENT_STRENGTH_DURATION_THRESHOLD;
	}

	// Once normalized, the stored original base is reused so repeated passes do not compound the multiplier.
	private static double resolveOriginalBaseMaxHealth(CompoundTag data, AttributeInstance maxHealth) {
		if (data.m_128471_(JJA_HEALTH_NORMALIZED)) {
			// A tag of type id 6 must be present; otherwise 0 is returned and normalizeIfReady
			// aborts on its positivity check.
			return data.m_128425_(JJA_HEALTH_NORMALIZED_ORIGINAL_BASE, 6)
					? data.m_128459_(JJA_HEALTH_NORMALIZED_ORIGINAL_BASE)
					: 0.0D;
		}
		return maxHealth.m_22115_();
	}

	/**
	 * Amplifier 0 gives 1.0, 1 gives 0.75 and 3 gives 0.5, so a base of 40 at amplifier 3 becomes
	 * 20.
	 */
	private static double resolveHealthMultiplier(int strengthAmplifier) {
		return HEALTH_MULTIPLIER_NUMERATOR / (strengthAmplifier + HEALTH_MULTIPLIER_STRENGTH_OFFSET);
	}

	/**
	 * Amplifier 3 gives 0.45 and amplifier 0 gives 0.
	 */
	private static double resolveArmorToughness(int strengthAmplifier) {
		return strengthAmplifier * ARMOR_TOUGHNESS_PER_STRENGTH_AMPLIFIER;
	}

	private static void applyArmorToughness(LivingEntity entity, double armorToughness) {
		if (armorToughness < 0.0D || !Double.isFinite(armorToughness)) {
			return;
		}
		// An entity without the toughness attribute keeps its health change but gets no toughness.
		AttributeInstance toughness = entity.m_21051_(Attributes.f_22285_);
		if (toughness != null) {
			toughness.m_22100_(armorToughness);
		}
	}
}
