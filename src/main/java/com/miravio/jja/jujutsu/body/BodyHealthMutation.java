/*
 * Exposes a narrow public set of entry points for body-health damage, healing, reset transactions
 * and natural recovery. Each method forwards its arguments unchanged and returns the delegate's
 * result. All methods go through BodyHealthMutationService except
 * runNaturalRecoveryExcludingZeroParts, which calls BodyHealthRecoveryService directly. No state
 * is kept here.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class BodyHealthMutation {
	private BodyHealthMutation() {
	}

	@Nullable
	public static CompoundTag capturePartHealthSnapshot(Entity entity) {
		return BodyHealthMutationService.capturePartHealthSnapshot(entity);
	}

	public static boolean handlePostHurt(
			Entity entity,
			DamageSource damageSource,
			float amount,
			@Nullable CompoundTag snapshot,
			boolean hurtSucceeded) {
		return BodyHealthMutationService.handlePostHurt(entity, damageSource, amount, snapshot, hurtSucceeded);
	}

	public static double calculatePartHealthLoss(Entity entity, @Nullable CompoundTag snapshot) {
		return BodyHealthMutationService.calculatePartHealthLoss(entity, snapshot);
	}

	@Nullable
	public static BodyPart resolveImpactPart(LivingEntity entity, DamageSource damageSource) {
		return BodyHealthMutationService.resolveImpactPart(entity, damageSource);
	}

	public static boolean applyFixedPartMaxFractionDamage(
			LivingEntity entity,
			DamageSource damageSource,
			@Nullable BodyPart part,
			float fraction) {
		return BodyHealthMutationService.applyFixedPartMaxFractionDamage(entity, damageSource, part, fraction);
	}

	/**
	 * Takes the current health as a float and the old health as a double, plus a flag for whether
	 * body-health damage was applied. The damage service computes the comparison value entirely.
	 */
	public static float forceChangedHealthForComparison(
			float currentHealth,
			double oldHealth,
			boolean bodyHealthDamageApplied) {
		return BodyHealthMutationService.forceChangedHealthForComparison(
				currentHealth,
				oldHealth,
				bodyHealthDamageApplied);
	}

	public static boolean applyPlayerPhysicalAbilityHealthBoostRestore(LivingEntity entity) {
		return BodyHealthMutationService.applyPlayerPhysicalAbilityHealthBoostRestore(entity);
	}

	public static boolean setAllPartsHealth(LivingEntity entity, float health) {
		return BodyHealthMutationService.setAllPartsHealth(entity, health);
	}

	/**
	 * Begin and finish reach the reset-transaction service through separate calls, and this class
	 * does not check that they are paired.
	 */
	public static void beginResetTransaction(Entity entity) {
		BodyHealthMutationService.beginResetTransaction(entity);
	}

	public static void finishResetTransaction(Entity entity) {
		BodyHealthMutationService.finishResetTransaction(entity);
	}

	public static boolean applySetHealthHeal(
			LivingEntity entity,
			float targetHealth,
			BodyHealthHealContext context) {
		return BodyHealthMutationService.applySetHealthHeal(entity, targetHealth, context);
	}

	public static boolean applyDistributedMaxFractionHeal(LivingEntity entity, double maxHealthFraction) {
		return BodyHealthMutationService.applyDistributedMaxFractionHeal(entity, maxHealthFraction);
	}

	public static boolean applyJjcHealthDelta(
			LivingEntity entity,
			double amount,
			BodyHealthHealContext context) {
		return BodyHealthMutationService.applyJjcHealthDelta(entity, amount, context);
	}

	/**
	 * vanillaRecovery is passed through without being run here; whether and when it runs is
	 * decided by the recovery service.
	 */
	public static boolean runNaturalRecoveryExcludingZeroParts(
			LivingEntity entity,
			float amount,
			Runnable vanillaRecovery) {
		return BodyHealthRecoveryService.runNaturalRecoveryExcludingZeroParts(
				entity,
				amount,
				vanillaRecovery);
	}
}
