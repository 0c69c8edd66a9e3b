/*
 * Static facade for soul damage and recovery. Nearly every call forwards to
 * SoulDamageRecoveryService, while the observed split-soul katana attack scope and damage check go
 * to SoulAttackDamageSourceService. Damage is recorded after a hurt, and heals are capped and then
 * recorded from the amount actually healed. The pure numeric resolve and consume helpers expose
 * the same service's arithmetic without any entity. The public DebugSoulState enum is translated
 * to the service's own enum before any debug read or write.
 */
package com.miravio.jja.feature.jja.soul;

import com.miravio.jja.feature.combat.damage.JjaDamageContext;
import com.miravio.jja.feature.player.health.body.BodyHealthHealContext;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class JjaSoulApi {
	private JjaSoulApi() {
	}

	public static boolean canObserveSoul(@Nullable Entity entity) {
		return SoulDamageRecoveryService.canObserveSoul(entity);
	}

	public static boolean isSplitSoulKatanaDamage(@Nullable DamageSource source) {
		return SoulDamageRecoveryService.isSplitSoulKatanaDamage(source);
	}

	public static boolean isObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
		return SoulDamageRecoveryService.isObservedSplitSoulKatanaAttack(attackSource);
	}

	/**
	 * Returns the JjaDamageContext.Scope produced by SoulAttackDamageSourceService; the caller
	 * keeps it for whatever ends that scope.
	 */
	public static JjaDamageContext.Scope enterObservedSplitSoulKatanaAttack(@Nullable Entity attackSource) {
		return SoulAttackDamageSourceService.enterObservedSplitSoulKatanaAttack(attackSource);
	}

	public static boolean isObservedSplitSoulKatanaDamage(@Nullable DamageSource source) {
		return SoulAttackDamageSourceService.isObservedSplitSoulKatanaDamage(source);
	}

	/**
	 * Enter and exit are separate forwarded calls with no scope object, so the caller must issue
	 * both.
	 */
	public static void enterSoulDeformationAttackContext() {
		SoulDamageRecoveryService.enterSoulDeformationAttackContext();
	}

	public static void exitSoulDeformationAttackContext() {
		SoulDamageRecoveryService.exitSoulDeformationAttackContext();
	}

	/**
	 * Receives both the entity health drop and the separate body-health flag and part loss, so the
	 * service can choose what to record. resolveRecordedDamage forwards the same four numeric
	 * inputs without the target or source.
	 */
	public static void recordPostHurtDamage(@Nullable LivingEntity target, @Nullable DamageSource source,
			double oldHealth, double currentHealth, boolean bodyHealthDamageApplied, double bodyHealthPartHealthLoss) {
		SoulDamageRecoveryService.recordPostHurtDamage(
				target,
				source,
				oldHealth,
				currentHealth,
				bodyHealthDamageApplied,
				bodyHealthPartHealthLoss
		);
	}

	/**
	 * Returns the service's result for the requested amount. recordActualHeal later takes the
	 * amount that was really healed, which may differ from the request.
	 */
	public static double capHealAmount(@Nullable LivingEntity target, double requested,
			@Nullable BodyHealthHealContext context) {
		return SoulDamageRecoveryService.capHealAmount(target, requested, context);
	}

	public static void recordActualHeal(@Nullable LivingEntity target, double healedAmount,
			@Nullable BodyHealthHealContext context) {
		SoulDamageRecoveryService.recordActualHeal(target, healedAmount, context);
	}

	public static void clearAllSoulState(@Nullable LivingEntity target) {
		SoulDamageRecoveryService.clearAllSoulState(target);
	}

	/**
	 * Both debug accessors convert the public enum with toInternal, so this API never exposes the
	 * service's enum.
	 */
	public static double getDebugSoulState(@Nullable LivingEntity target, DebugSoulState state) {
		return SoulDamageRecoveryService.getDebugSoulState(target, toInternal(state));
	}

	public static void setDebugSoulState(@Nullable LivingEntity target, DebugSoulState state, double value) {
		SoulDamageRecoveryService.setDebugSoulState(target, toInternal(state), value);
	}

	public static void setAllDebugSoulStates(@Nullable LivingEntity target, double value) {
		SoulDamageRecoveryService.setAllDebugSoulStates(target, value);
	}

	/**
	 * The context may be null; the action is handed to the service, which decides how it runs
	 * under that context.
	 */
	public static void runDirectHealWithContext(@Nullable BodyHealthHealContext context, Runnable action) {
		SoulDamageRecoveryService.runDirectHealWithContext(context, action);
	}

	public static void runNaturalHungerHeal(Runnable action) {
		SoulDamageRecoveryService.runNaturalHungerHeal(action);
	}

	public static BodyHealthHealContext currentDirectHealContext() {
		return SoulDamageRecoveryService.currentDirectHealContext();
	}

	/**
	 * The healerObservesSoul flag is supplied by the caller, for example from canObserveSoul on
	 * the healer.
	 */
	public static boolean isAtRctRecoverableLimit(@Nullable LivingEntity target, boolean healerObservesSoul) {
		return SoulDamageRecoveryService.isAtRctRecoverableLimit(target, healerObservesSoul);
	}

	public static double resolveRecordedDamage(double oldHealth, double currentHealth, boolean bodyHealthDamageApplied,
			double bodyHealthPartHealthLoss) {
		return SoulDamageRecoveryService.resolveRecordedDamage(oldHealth, currentHealth, bodyHealthDamageApplied,
				bodyHealthPartHealthLoss);
	}

	/**
	 * These numeric helpers take plain doubles and need no living entity, so they can be evaluated
	 * without a world.
	 */
	public static double resolveSoulStateAfterRecord(double currentState, double damage, double maxHealth) {
		return SoulDamageRecoveryService.resolveSoulStateAfterRecord(currentState, damage, maxHealth);
	}

	public static double consumeSoulState(double currentState, double healAmount) {
		return SoulDamageRecoveryService.consumeSoulState(currentState, healAmount);
	}

	public static double resolveRecoverableHealthCeiling(double maxHealth, double blockedSoulState) {
		return SoulDamageRecoveryService.resolveRecoverableHealthCeiling(maxHealth, blockedSoulState);
	}

	public static double resolveRecoverableHealAmount(double currentHealth, double maxHealth, double requested,
			double blockedSoulState) {
		return SoulDamageRecoveryService.resolveRecoverableHealAmount(currentHealth, maxHealth, requested,
				blockedSoulState);
	}

	public static double resolveRctBlockedSoulState(double deformation, double damage, boolean healerObservesSoul) {
		return SoulDamageRecoveryService.resolveRctBlockedSoulState(deformation, damage, healerObservesSoul);
	}

	public static double resolveNonObservedBlockedSoulState(double deformation, double damage) {
		return SoulDamageRecoveryService.resolveNonObservedBlockedSoulState(deformation, damage);
	}

	/**
	 * Compares with ==, so only DAMAGE maps to DAMAGE, and anything else, including a null state,
	 * maps to DEFORMATION.
	 */
	private static SoulDamageRecoveryService.DebugSoulState toInternal(DebugSoulState state) {
		return state == DebugSoulState.DAMAGE
				? SoulDamageRecoveryService.DebugSoulState.DAMAGE
				: SoulDamageRecoveryService.DebugSoulState.DEFORMATION;
	}

	/**
	 * Public mirror of the service's debug states. literal returns the lower-case text given to
	 * each constant.
	 */
	public enum DebugSoulState {
		DEFORMATION("deformation"),
		DAMAGE("damage");

		private final String literal;

		DebugSoulState(String literal) {
			this.literal = literal;
		}

		public String literal() {
			return this.literal;
		}
	}
}
