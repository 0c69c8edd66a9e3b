/*
 * Static facade over the JJC incoming-attack hooks, keeping no state of its own. Difficulty
 * scaling is delegated to JjcNonPlayerStatNormalizationService and hurt tracking to
 * JjcAttackedCombatAdapterSupport. The CompoundTag returned by captureTrackedHurtSnapshot is the
 * same kind of tag that recordTrackedHurt and bodyHealthLoss take, so a caller captures it first
 * and passes that tag to both.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.integration.jjc.adapter.JjcAttackedCombatAdapterSupport;
import com.miravio.jja.jujutsu.body.physical.normalization.JjcNonPlayerStatNormalizationService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class JjcIncomingAttackAdapter {
	private JjcIncomingAttackAdapter() {
	}

	public static boolean shouldApplyDifficultyDamageMultiplier(boolean vanillaDifficultyChange,
			Entity target) {
		return JjcNonPlayerStatNormalizationService.shouldApplyDifficultyScaling(vanillaDifficultyChange, target);
	}

	public static double resolveDifficultyDamageMultiplier(Entity target, double difficultyDamageMultiplier) {
		return JjcNonPlayerStatNormalizationService.resolveDifficultyMultiplier(target, difficultyDamageMultiplier);
	}

	public static CompoundTag captureTrackedHurtSnapshot(Entity target) {
		return JjcAttackedCombatAdapterSupport.captureBodyHealthSnapshot(target);
	}

	public static float effectiveHealth(Entity target, float rawHealth) {
		return JjcAttackedCombatAdapterSupport.effectiveHealth(target, rawHealth);
	}

	public static boolean recordTrackedHurt(Entity target, DamageSource source, float amount,
			CompoundTag snapshot, boolean hurtResponse) {
		return JjcAttackedCombatAdapterSupport.handlePostHurt(target, source, amount, snapshot, hurtResponse);
	}

	public static double bodyHealthLoss(Entity target, CompoundTag snapshot) {
		return JjcAttackedCombatAdapterSupport.bodyHealthLoss(target, snapshot);
	}

	/**
	 * Only forwards its arguments. How oldHealth and the body-health flag alter the value used for
	 * comparison is decided in JjcAttackedCombatAdapterSupport.
	 */
	public static float changedHealth(float health, double oldHealth, boolean bodyHealthDamageApplied) {
		return JjcAttackedCombatAdapterSupport.changedHealthForComparison(health, oldHealth,
				bodyHealthDamageApplied);
	}

	/**
	 * Passes both health values, the body-health flag and the part loss through unchanged; the
	 * durability rule itself lives in JjcAttackedCombatAdapterSupport.
	 */
	public static void damagePhysicalTechniqueWeapon(Entity target, Entity sourceEntity,
			double oldHealth, double newHealth, boolean bodyHealthDamageApplied, double bodyHealthPartHealthLoss) {
		JjcAttackedCombatAdapterSupport.damageWeaponDurability(target, sourceEntity, oldHealth, newHealth,
				bodyHealthDamageApplied, bodyHealthPartHealthLoss);
	}
}
