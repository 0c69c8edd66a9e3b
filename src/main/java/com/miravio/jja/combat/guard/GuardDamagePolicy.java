/*
 * Works out how a defender's guard changes incoming damage. resolveJjcDamage picks a final amount
 * from the caller's pre-guarded and raw values, and the scale methods produce a 0..1 multiplier.
 * Both consult the domain sure-hit query, the effective just-guard state, the mitigation bypass
 * policy and whether the defender has usable arms. A sure hit switches a normal guard from full
 * absorption to the weaker normalAbsorption.
 */
package com.miravio.jja.combat.guard;

import com.miravio.jja.combat.damage.GuardMitigationBypassPolicy;

import javax.annotation.Nullable;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Encapsulates how guard state changes damage without exposing the storage. */
final class GuardDamagePolicy {
	private GuardDamagePolicy() {
	}

	public static double resolveJjcDamage(double guardedDamage, double rawDamage, @Nullable LevelAccessor world,
			@Nullable DamageSource damageSource, @Nullable Entity immediateSource, @Nullable Entity source,
			@Nullable Entity defender) {
		// Damage carrying this tag skips every guard rule and lands at full raw value.
		if (damageSource != null && damageSource.m_269533_(DamageTypeTags.f_276146_)) {
			return rawDamage;
		}

		// Sure hit is computed first because it later decides between the caller's guarded value
		// and a recomputed reduction.
		boolean sureHit = GuardDomainContext.isSureHit(world, damageSource, source, defender);
		// An effective just guard wins before the bypass and arms checks, so it holds even against
		// bypassing attacks.
		if (GuardStateQueries.isEffectiveJustGuarding(world, damageSource, source, defender)) {
			return guardedDamage;
		}

		// Bypass only works when the hit is not a sure hit; a sure hit still meets the defender's
		// normal guard.
		if (!sureHit && GuardMitigationBypassPolicy.bypasses(damageSource, immediateSource, source)) {
			return rawDamage;
		}

		if (!GuardStateQueries.hasUsableArms(defender)) {
			return rawDamage;
		}

		// For a sure hit, raw 20 against normal absorption 9 gives 11, replacing the caller's
		// guarded value.
		return sureHit ? guardedDamage(rawDamage, GuardStateQueries.normalAbsorption(defender)) : guardedDamage;
	}

	public static double scale(@Nullable Entity attacker, @Nullable Entity target, double rawDamage) {
		// A value of 1.0 means no reduction, which is also used for missing entities or
		// non-positive damage.
		if (attacker == null || target == null || rawDamage <= 0.0) {
			return 1.0;
		}

		boolean sureHit = GuardDomainContext.isSureHit(null, null, attacker, target);
		boolean justGuarding = GuardStateQueries.isEffectiveJustGuarding(null, null, attacker, target);
		// Here a just guard also overrides bypass, matching the order used in resolveJjcDamage.
		if (!sureHit && GuardMitigationBypassPolicy.bypasses(null, attacker, attacker) && !justGuarding) {
			return 1.0;
		}

		if (!justGuarding && !GuardStateQueries.hasUsableArms(target)) {
			return 1.0;
		}

		// A sure hit without just guard uses the weaker normalAbsorption; otherwise the full guard
		// absorption applies.
		double absorption = sureHit && !justGuarding
				? GuardStateQueries.normalAbsorption(target)
				: GuardStateQueries.absorption(target);
		return scale(rawDamage, absorption);
	}

	public static double scale(double rawDamage, double absorption) {
		// Raw 20 with absorption 9 gives (20-9)/20 = 0.55; raw 5 with absorption 9 goes negative
		// and is clamped to 0.
		return rawDamage > 0.0 && absorption > 0.0
				? Math.max(0.0, Math.min(1.0, (rawDamage - absorption) / rawDamage))
				: 1.0;
	}

	private static double guardedDamage(double rawDamage, double absorption) {
		// The 0.01 floor keeps a guarded hit from reaching zero, so raw 5 against absorption 9
		// still deals 0.01.
		return rawDamage > 0.0 && absorption > 0.0 ? Math.max(rawDamage - absorption, 0.01) : rawDamage;
	}
}
