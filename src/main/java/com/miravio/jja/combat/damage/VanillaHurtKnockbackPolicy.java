/*
 * Decides whether vanilla hurt knockback is suppressed. It combines a scoped flag from
 * DamageExecutionContext with the resolved attack origins of the two entities carried by the
 * DamageSource. Suppression applies if the scope is active or if either entity has a known origin.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Decides whether vanilla hurt knockback is suppressed for a damage source. */
public final class VanillaHurtKnockbackPolicy {
	private VanillaHurtKnockbackPolicy() {
	}

	/**
	 * The first entity from the source fills the direct-origin slot and the second fills the
	 * causing-origin slot; a null source leaves both UNKNOWN.
	 */
	public static boolean shouldSuppress(@Nullable DamageSource source) {
		return shouldSuppress(DamageExecutionContext.isVanillaHurtKnockbackSuppressionActive(),
				resolveOrigin(source == null ? null : source.m_7640_()),
				resolveOrigin(source == null ? null : source.m_7639_()));
	}

	/**
	 * For example, with no active scope, an UNKNOWN direct origin and any other causing origin,
	 * the result is true; it is false only when all three inputs are negative.
	 */
	static boolean shouldSuppress(boolean scoped, @Nullable JjaTechniqueAttackOrigin directOrigin,
			@Nullable JjaTechniqueAttackOrigin causingOrigin) {
		return scoped || isJujutsuCombatOrigin(directOrigin) || isJujutsuCombatOrigin(causingOrigin);
	}

	/**
	 * A missing entity maps to UNKNOWN, so it can never trigger suppression.
	 */
	private static JjaTechniqueAttackOrigin resolveOrigin(@Nullable Entity entity) {
		return entity == null ? JjaTechniqueAttackOrigin.UNKNOWN : AttackOrigin.resolve(entity);
	}

	private static boolean isJujutsuCombatOrigin(@Nullable JjaTechniqueAttackOrigin origin) {
		// A null origin and UNKNOWN are treated the same, as a non-jujutsu source.
		return origin != null && origin != JjaTechniqueAttackOrigin.UNKNOWN;
	}
}
