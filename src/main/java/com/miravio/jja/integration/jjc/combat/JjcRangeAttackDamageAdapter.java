/*
 * Splits a JJC range-attack hit into two phases around the native hurt. prepare adjusts the amount
 * for cursed speech, snapshots health, opens a damage scope and decides whether native damage
 * should run at all. Invocation exposes source() and nativeAmount() for that native hurt, and
 * finish then records the outcome from the snapshot. Invocation is AutoCloseable, and closing it
 * ends the scope, so try-with-resources around prepare fits.
 */
package com.miravio.jja.integration.jjc.combat;

import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackCombatAdapterSupport;
import com.miravio.jja.integration.jjc.adapter.JjcRangeAttackEchoAdapterSupport;
import com.miravio.jja.jujutsu.body.BodyHealthMutation;
import com.miravio.jja.jujutsu.body.BodyPart;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Wraps the damage application of JJC range attacks: prepares the adjusted amount and damage context,
 * then records the applied damage and its follow-up effects once the native hurt has run.
 */
public final class JjcRangeAttackDamageAdapter {

	/**
	 * For an RCT-output hit the components are true, not-suppressed, suppressed and 0. Otherwise
	 * blackFlashDamage carries the effective damage computed in finish.
	 */
	public record Result(boolean hurtSucceeded, boolean bodyHealthDamageApplied,
			boolean suppressKnockback, double blackFlashDamage) {}

	public static final class Invocation implements AutoCloseable {
		private final Entity attacker;
		private final Entity target;
		private final DamageSource source;
		private final float adjustedAmount;
		private final float nativeAmount;
		private final CompoundTag healthSnapshot;
		private final float healthBefore;
		private final boolean rctOutput;
		/**
		 * Opened in prepare and closed only by close, so a finish called before close still runs
		 * inside the damage context.
		 */
		private final JjcRangeAttackCombatAdapterSupport.DamageScope scope;

		private Invocation(Entity attacker, Entity target, DamageSource source, float adjustedAmount,
				float nativeAmount, CompoundTag healthSnapshot, float healthBefore, boolean rctOutput,
				JjcRangeAttackCombatAdapterSupport.DamageScope scope) {
			this.attacker = attacker;
			this.target = target;
			this.source = source;
			this.adjustedAmount = adjustedAmount;
			this.nativeAmount = nativeAmount;
			this.healthSnapshot = healthSnapshot;
			this.healthBefore = healthBefore;
			this.rctOutput = rctOutput;
			this.scope = scope;
		}

		public DamageSource source() {
			return source;
		}

		public float nativeAmount() {
			return nativeAmount;
		}

		public Result finish(boolean nativeHurtSucceeded) {
			// An RCT-output hit skips native tracking entirely. It counts as succeeded, and
			// body-health damage is reported as applied exactly when granite knockback is not
			// suppressed.
			if (rctOutput) {
				boolean suppressKnockback =
						JjcRangeAttackCombatAdapterSupport.suppressGraniteKnockback(attacker, target);
				return new Result(true, !suppressKnockback, suppressKnockback, 0.0);
			}
			// A blocked hit has nativeAmount 0, so it never counts as succeeded, even when the
			// native call reported success.
			boolean hurtSucceeded = nativeAmount > 0.0F && nativeHurtSucceeded;
			boolean trackedDamageApplied =
					JjcRangeAttackCombatAdapterSupport.recordAppliedDamage(target, source, adjustedAmount,
							healthSnapshot, hurtSucceeded);
			double dealtDamage = JjcRangeAttackDamageAdapter.dealtDamage(healthBefore, target,
					hurtSucceeded ? adjustedAmount : 0.0F);
			// Takes the larger of the health drop and the body-part loss since the snapshot. For
			// example, health going from 20 to 14 gives 6, and with a part loss of 8 the value 8
			// is logged, replayed and passed on.
			double effectiveDamage = Math.max(dealtDamage,
					BodyHealthMutation.calculatePartHealthLoss(target, healthSnapshot));
			// Zero effective damage means nothing landed, so logging, replay and the life-blade
			// follow-up are all skipped.
			if (effectiveDamage > 0.0) {
				JjcRangeAttackEchoAdapterSupport.logDamage(attacker, target, adjustedAmount, effectiveDamage);
				JjcRangeAttackReplayAdapter.recordPrimaryHit(attacker, target, source, effectiveDamage);
				// Identify the struck body part; non-living targets have none.
				BodyPart impactPart = target instanceof LivingEntity living
						? BodyHealthMutation.resolveImpactPart(living, source)
						: null;
				KurourushiFesterLifeBladeService.onEffectiveRangeHit(attacker, target, source,
						effectiveDamage, impactPart);
			}
			return new Result(hurtSucceeded, trackedDamageApplied, false, effectiveDamage);
		}

		@Override
		public void close() {
			scope.close();
		}
	}

	private JjcRangeAttackDamageAdapter() {}

	public static Invocation prepare(LevelAccessor world, Entity attacker, Entity target, DamageSource damageSource,
			float rawAmount) {
		float adjustedAmount =
				JjcRangeAttackCombatAdapterSupport.adjustCursedSpeechDamage(attacker, target, rawAmount);
		// The snapshot and starting health are taken before the damage context and the RCT check
		// run, so anything those change shows up in finish's comparison.
		CompoundTag healthSnapshot = JjcRangeAttackCombatAdapterSupport.captureHealthSnapshot(target);
		float healthBefore = health(target);
		JjcRangeAttackCombatAdapterSupport.DamageScope scope =
				JjcRangeAttackCombatAdapterSupport.enterDamageContext(world, attacker, target, damageSource);
		boolean allowed = JjcRangeAttackCombatAdapterSupport.allowDamageHit(attacker, target, damageSource);
		// When the RCT output handles the hit, no native damage is applied.
		boolean rctOutput = allowed && JjcRangeAttackCombatAdapterSupport.applyRctOutput(
				attacker, target, damageSource, adjustedAmount);
		// A disallowed hit still opens the scope and returns an Invocation, only with nativeAmount
		// 0, so close must still be called.
		float nativeAmount = allowed && !rctOutput ? adjustedAmount : 0.0F;
		return new Invocation(attacker, target, damageSource, adjustedAmount, nativeAmount,
				healthSnapshot, healthBefore, rctOutput, scope);
	}

	/**
	 * Computes dealt damage from the health difference, falling back to the raw amount for non-living targets.
	 */
	private static double dealtDamage(float healthBefore, Entity target, float rawAmount) {
		float healthAfter = health(target);
		// A NaN on either side marks a non-living target. A rise in health is clamped to 0 rather
		// than counted as negative damage.
		return (Float.isNaN(healthBefore) || Float.isNaN(healthAfter))
				? rawAmount
				: Math.max(0.0, healthBefore - healthAfter);
	}

	private static float health(Entity target) {
		return target instanceof LivingEntity living ? living.m_21223_() : Float.NaN;
	}
}
