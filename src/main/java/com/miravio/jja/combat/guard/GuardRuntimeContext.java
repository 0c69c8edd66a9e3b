/*
 * Holds the single guard accessor for the process and forwards each guard query to it. Unlike
 * GuardDomainContext there is no default, so install must run before any query is made.
 */
package com.miravio.jja.combat.guard;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Owns the process-local guard accessor without exposing the implementation. */
public final class GuardRuntimeContext {
	/**
	 * Null until install runs; every query before then fails in access().
	 */
	private static Access access;

	private GuardRuntimeContext() {
	}

	/**
	 * A later install replaces the accessor, and a null value throws instead of clearing it.
	 */
	public static void install(Access value) {
		access = Objects.requireNonNull(value, "access");
	}

	public static int guardAmplifier(@Nullable Entity entity) {
		return access().guardAmplifier(entity);
	}

	public static double damage(@Nullable Entity entity) {
		return access().damage(entity);
	}

	public static boolean isGuarding(@Nullable Entity entity) {
		return access().isGuarding(entity);
	}

	public static boolean isGuardingOrAttacking(LivingEntity entity) {
		return access().isGuardingOrAttacking(entity);
	}

	public static boolean hasGuardEligibleWeapon(LivingEntity entity) {
		return access().hasGuardEligibleWeapon(entity);
	}

	public static boolean hasUsableArms(@Nullable LivingEntity entity) {
		return access().hasUsableArms(entity);
	}

	/**
	 * Failing with IllegalStateException points to a missing install instead of a
	 * NullPointerException deep inside a query.
	 */
	private static Access access() {
		if (access == null) {
			throw new IllegalStateException("GuardRuntimeContext has not been installed");
		}
		return access;
	}

	/**
	 * guardAmplifier doubles as a state code: GuardStateQueries treats values above 0 as just
	 * guard and values of 0 or more as an active guard.
	 */
	public interface Access {
		int guardAmplifier(@Nullable Entity entity);

		double damage(@Nullable Entity entity);

		boolean isGuarding(@Nullable Entity entity);

		boolean isGuardingOrAttacking(LivingEntity entity);

		boolean hasGuardEligibleWeapon(LivingEntity entity);

		boolean hasUsableArms(@Nullable LivingEntity entity);
	}
}
