/*
 * Turns raw values from GuardRuntimeContext into guard decisions and absorption amounts. The guard
 * amplifier sets the state: above 0 is a just guard, and 0 or more, or an explicit guarding flag,
 * means the guard is active. Sure-hit results from GuardDomainContext cancel a just guard unless
 * the Mahoraga probe is active for the defender.
 */
package com.miravio.jja.combat.guard;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/** Implementation of the public guard-state policy. */
final class GuardStateQueries {
	private GuardStateQueries() {
	}

	public static boolean isJustGuarding(@Nullable Entity entity) {
		return GuardRuntimeContext.guardAmplifier(entity) > 0;
	}

	public static boolean isEffectiveJustGuarding(@Nullable LevelAccessor world, @Nullable DamageSource damageSource,
			@Nullable Entity source, @Nullable Entity defender) {
		// A sure hit cancels the just guard unless the Mahoraga probe holds the defender.
		return isJustGuarding(defender)
				&& (!GuardDomainContext.isSureHit(world, damageSource, source, defender)
						|| MahoragaJustGuardProbe.isActive(defender));
	}

	public static boolean shouldRunJustGuardEffect(@Nullable LevelAccessor world, @Nullable Entity source,
			@Nullable Entity defender) {
		// An active probe alone triggers the effect, even with an amplifier of 0 or less.
		return MahoragaJustGuardProbe.isActive(defender)
				|| (isJustGuarding(defender) && !GuardDomainContext.isSureHit(world, null, source, defender));
	}

	public static boolean isGuardingOrAttacking(@Nullable Entity entity) {
		return entity instanceof LivingEntity living && GuardRuntimeContext.isGuardingOrAttacking(living);
	}

	public static boolean hasGuardEligibleWeapon(@Nullable Entity entity) {
		return entity instanceof LivingEntity living && GuardRuntimeContext.hasGuardEligibleWeapon(living);
	}

	public static boolean hasUsableArms(@Nullable Entity entity) {
		return entity instanceof LivingEntity living && GuardRuntimeContext.hasUsableArms(living);
	}

	public static double absorption(@Nullable Entity target) {
		if (!isActive(target)) {
			return 0.0;
		}

		int amplifier = guardAmplifier(target);
		// With damage 10 and amplifier 2, the result is max(10, 9+12) = 21; a plain guard with
		// amplifier 0 gets at least 9.
		return Math.max(GuardRuntimeContext.damage(target), 9.0 + amplifier * 6.0);
	}

	public static double normalAbsorption(@Nullable Entity target) {
		if (!isActive(target)) {
			return 0.0;
		}

		// With damage 30 and amplifier 2, the result is max(9, 30-12) = 18; with damage 5 it rises
		// to the floor of 9.
		return Math.max(9.0, GuardRuntimeContext.damage(target) - guardAmplifier(target) * 6.0);
	}

	public static boolean isActive(@Nullable Entity target) {
		// A negative amplifier still counts as an active guard when isGuarding reports true.
		return GuardRuntimeContext.guardAmplifier(target) >= 0 || GuardRuntimeContext.isGuarding(target);
	}

	private static int guardAmplifier(@Nullable Entity target) {
		// Clamps negative amplifiers to 0 so an entity guarding with a negative amplifier is
		// treated like amplifier 0 in absorption.
		return Math.max(GuardRuntimeContext.guardAmplifier(target), 0);
	}
}
