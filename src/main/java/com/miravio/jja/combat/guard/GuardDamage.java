/*
 * Public facade for guard-aware damage; each method delegates unchanged to the package-private
 * GuardDamagePolicy.
 */
package com.miravio.jja.combat.guard;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Public API for guard-aware damage calculations. */
public final class GuardDamage {
	private GuardDamage() {
	}

	/**
	 * Returns a final damage amount, which is either the pre-guarded value, the raw value or a
	 * recomputed one.
	 */
	public static double resolveJjcDamage(double guardedDamage, double rawDamage, @Nullable LevelAccessor world,
			@Nullable DamageSource damageSource, @Nullable Entity immediateSource, @Nullable Entity source,
			@Nullable Entity defender) {
		return GuardDamagePolicy.resolveJjcDamage(guardedDamage, rawDamage, world, damageSource, immediateSource,
				source, defender);
	}

	/**
	 * Returns a damage multiplier in 0..1, not a damage amount.
	 */
	public static double scale(@Nullable Entity attacker, @Nullable Entity target, double rawDamage) {
		return GuardDamagePolicy.scale(attacker, target, rawDamage);
	}

	public static double scale(double rawDamage, double absorption) {
		return GuardDamagePolicy.scale(rawDamage, absorption);
	}
}
