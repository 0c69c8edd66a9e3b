/*
 * Gives callers one fixed entry point for logical hit handling, and every method forwards its
 * arguments unchanged to LogicalAttackHitGate. Callers enter a projectile-slash or range-attack
 * scope, ask shouldApply while that scope is open, and then exit it with the same entity. Entering
 * a persistent entity cue returns a Scope object instead of using a separate exit call.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

/** Small public boundary that keeps the hit policy hidden behind one concept. */
public final class LogicalHits {
	private LogicalHits() {
	}

	public static void enterProjectileSlash(@Nullable Entity projectile) {
		LogicalAttackHitGate.enterProjectileSlashHitScope(projectile);
	}

	public static void exitProjectileSlash(@Nullable Entity projectile) {
		LogicalAttackHitGate.exitProjectileSlashHitScope(projectile);
	}

	public static boolean isProjectileSlashActive() {
		return LogicalAttackHitGate.isProjectileSlashHitScopeActive();
	}

	public static void enterRangeAttack(@Nullable Entity source) {
		LogicalAttackHitGate.enterRangeAttackHitScope(source);
	}

	public static void exitRangeAttack(@Nullable Entity source) {
		LogicalAttackHitGate.exitRangeAttackHitScope(source);
	}

	/**
	 * The returned scope comes straight from the gate; the caller owns it and is responsible for
	 * closing it.
	 */
	public static DamageExecutionContext.Scope enterPersistentEntityCue(@Nullable Entity source, String cueId) {
		return LogicalAttackHitGate.enterPersistentEntityCue(source, cueId);
	}

	/**
	 * The role and all three nullable inputs go to the gate as they are, so this method applies no
	 * policy of its own.
	 */
	public static boolean shouldApply(@Nullable Entity source, @Nullable Entity target,
			@Nullable DamageSource damageSource, LogicalHitRole role) {
		return LogicalAttackHitGate.shouldApplyHit(source, target, damageSource, role);
	}
}
