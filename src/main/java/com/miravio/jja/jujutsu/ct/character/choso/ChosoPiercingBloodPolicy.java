/*
 * Derives Piercing Blood timing rules from the firing tick, the owner's PRESS_Z, cnt1 and cnt2
 * entries, and an effect amplifier.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class ChosoPiercingBloodPolicy {
	private static final String KEY_CNT1 = "cnt1";
	private static final String KEY_CNT2 = "cnt2";
	private static final String KEY_PRESS_Z = "PRESS_Z";
	private static final int BLOOD_BALL_SPEED_TICKS = 21;
	private static final int EXTENDED_STRENGTH_AMPLIFIER = 10;

	private ChosoPiercingBloodPolicy() {
	}

	static double resolveSpeed(int firingTick, boolean bloodBallUsed) {
		int clampedTick = Math.max(0, firingTick);
		int accelerationTick = bloodBallUsed ? Math.max(0, clampedTick - BLOOD_BALL_SPEED_TICKS) : clampedTick;
		// Speed starts at 18 and drops by one every two ticks, with a floor of 5; a used Blood
		// Ball delays the drop by 21 ticks. Example: tick 10 gives 13, tick 25 with a ball gives
		// 16, and tick 30 without a ball gives 5.
		return Math.max(5.0, 18.0 - Math.floor(accelerationTick / 2.0));
	}

	static boolean shouldEndAfterJjcDuration(boolean originalEnd, boolean chargeStillHeld, int strengthAmplifier) {
		return originalEnd && (!chargeStillHeld || strengthAmplifier < EXTENDED_STRENGTH_AMPLIFIER);
	}

	static boolean shouldEndAfterJjcDuration(@Nullable Entity owner, boolean originalEnd) {
		if (owner instanceof LivingEntity living) {
			// A missing effect gives -1, which is below 10, so either releasing the charge or
			// lacking the effect lets the original end stand.
			int amplifier = living.m_21023_(MobEffects.f_19600_)
					? living.m_21124_(MobEffects.f_19600_).m_19564_()
					: -1;
			return shouldEndAfterJjcDuration(originalEnd, owner.getPersistentData().m_128471_(KEY_PRESS_Z), amplifier);
		}
		return originalEnd;
	}

	static boolean shouldContinueFiringFeedback(@Nullable Entity owner, boolean original, double maxFiringTicks) {
		// When an owner is present, the original value is ignored.
		return owner == null ? original
				: owner.getPersistentData().m_128459_(KEY_CNT2) <= maxFiringTicks
				|| (owner.getPersistentData().m_128459_(KEY_CNT1) > 20.0 && owner.getPersistentData().m_128471_(KEY_PRESS_Z));
	}
}
