/*
 * Scales a cursed speech hit's damage and effect durations by a guard factor captured just before
 * the hit lands. captureGuardContext asks JjaGuardApi for a scale from the attacker's damage and
 * stores it on the target's persistent data, with the attacker's UUID and the current game time.
 * adjustDamage and adjustEffectInstance apply that scale only while the same attacker still counts
 * as a cursed speech attack and no more than one tick has passed. adjustDamage consumes the
 * context but adjustEffectInstance leaves it, so an effect adjusted after the damage in the same
 * hit is not scaled.
 */
package com.miravio.jja.feature.jja.technique.family.inumaki;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.guard.JjaGuardApi;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

public final class CursedSpeechGuardMitigationService {
	/**
	 * These three keys are always written together and removed together by clearContext.
	 */
	private static final String TAG_SCALE = "jjaCursedSpeechGuardScale";
	private static final String TAG_SOURCE_UUID = "jjaCursedSpeechGuardSource";
	private static final String TAG_TICK = "jjaCursedSpeechGuardTick";

	private CursedSpeechGuardMitigationService() {
	}

	public static void captureGuardContext(Entity attacker, Entity target) {
		// Self-hits and non-cursed-speech attackers leave any existing context untouched.
		if (attacker == null || target == null || attacker == target || !isCursedSpeechAttack(attacker)) {
			return;
		}
		double scale = JjaGuardApi.resolveGuardedScale(attacker, target, JjaJujutsucraftRuntimeApi.getDamage(attacker));
		// A scale of 1.0 or more means no reduction, so an old context is removed instead of
		// stored, and later adjust calls return their input unchanged.
		if (scale >= 1.0D) {
			clearContext(target);
			return;
		}
		CompoundTag targetData = target.getPersistentData();
		targetData.m_128347_(TAG_SCALE, scale);
		targetData.m_128359_(TAG_SOURCE_UUID, attacker.m_20149_());
		// The recorded game time is what lets hasMatchingContext reject context older than one
		// tick.
		targetData.m_128356_(TAG_TICK, target.m_9236_().m_46467_());
	}

	public static void recordRangeHit(Entity attacker) {
		if (isCursedSpeechAttack(attacker)) {
			markCursedSpeechHit(attacker);
		}
	}

	/**
	 * With amount 20 and a stored scale of 0.4 the result is 8.0; a second call in the same tick
	 * returns the full amount because the context was cleared.
	 */
	public static float adjustDamage(Entity attacker, Entity target, float amount) {
		if (amount <= 0.0F || !hasMatchingContext(attacker, target)) {
			return amount;
		}
		float adjusted = (float) (amount * target.getPersistentData().m_128459_(TAG_SCALE));
		clearContext(target);
		return Math.max(0.0F, adjusted);
	}

	public static MobEffectInstance adjustEffectInstance(Entity attacker, Entity target, MobEffectInstance effectInstance) {
		if (effectInstance == null || !hasMatchingContext(attacker, target)) {
			return effectInstance;
		}
		double scale = target.getPersistentData().m_128459_(TAG_SCALE);
		// The duration is floored, so 100 ticks at scale 0.25 gives 25, while 3 ticks at 0.2 gives
		// 0 and the effect is dropped by returning null.
		int duration = (int) Math.floor(effectInstance.m_19557_() * scale);
		if (duration <= 0) {
			return null;
		}
		// Only the duration changes; every other argument is copied from the original instance.
		return new MobEffectInstance(
				effectInstance.m_19544_(),
				duration,
				effectInstance.m_19564_(),
				effectInstance.m_19571_(),
				effectInstance.m_19572_(),
				effectInstance.m_19575_());
	}

	public static double resolveGuardedScale(double rawDamage, double guardAbsorption) {
		return JjaGuardApi.resolveGuardedScale(rawDamage, guardAbsorption);
	}

	static boolean isCursedSpeechAttack(Entity attacker) {
		if (attacker == null) {
			return false;
		}
		attacker.getPersistentData();
		int effect = (int) Math.round(JjaJujutsucraftRuntimeApi.getEffect(attacker));
		int skill = JjaJujutsucraftRuntimeApi.getCurrentSkillId(attacker);
		// Needs an effect-confirm value of exactly 2.0, plus either the rounded effect or the
		// current skill id inside the cursed speech range.
		return JjaJujutsucraftRuntimeApi.getEffectConfirm(attacker) == 2.0D
				&& (InumakiCursedSpeechSkillService.isCursedSpeechSkill(effect)
				|| InumakiCursedSpeechSkillService.isCursedSpeechSkill(skill));
	}

	private static boolean hasMatchingContext(Entity attacker, Entity target) {
		if (attacker == null || target == null || !isCursedSpeechAttack(attacker)) {
			return false;
		}
		CompoundTag targetData = target.getPersistentData();
		// Context recorded by a different attacker is ignored and left in place.
		if (!attacker.m_20149_().equals(targetData.m_128461_(TAG_SOURCE_UUID))) {
			return false;
		}
		// The captured context is only valid for at most one tick after it was recorded.
		long contextTick = targetData.m_128454_(TAG_TICK);
		// Recorded at tick 500, the context is accepted at 500 and 501 but rejected at 502.
		return target.m_9236_().m_46467_() - contextTick <= 1L;
	}

	private static void markCursedSpeechHit(Entity attacker) {
		// Counter 10 flags that the cursed speech has hit something.
		JjaJujutsucraftRuntimeApi.setCounter(attacker, 10, Math.max(JjaJujutsucraftRuntimeApi.getCounter(attacker, 10), 1.0D));
	}

	private static void clearContext(Entity target) {
		CompoundTag data = target.getPersistentData();
		data.m_128473_(TAG_SCALE);
		data.m_128473_(TAG_SOURCE_UUID);
		data.m_128473_(TAG_TICK);
	}
}
