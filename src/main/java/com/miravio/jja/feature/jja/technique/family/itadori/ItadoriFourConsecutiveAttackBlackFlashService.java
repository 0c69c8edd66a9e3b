/*
 * Runs a range-attack action and, in one combo state, lets it see a saved cnt6 value. That state
 * is skill 2106, cnt5 strictly between 0 and 100, a current cnt6 of exactly -1 and a non-negative
 * saved value. In that case the saved value is written into the owner's persistent data for the
 * duration of the action, and the prior value is put back afterwards. Otherwise the action runs
 * with the data untouched.
 */
package com.miravio.jja.feature.jja.technique.family.itadori;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ItadoriFourConsecutiveAttackBlackFlashService {
	private static final String KEY_SKILL = "skill";
	private static final String KEY_CNT5 = "cnt5";
	private static final String KEY_CNT6 = "cnt6";
	private static final int FOUR_CONSECUTIVE_ATTACK_SKILL_ID = 2106;
	private static final double COMBO_BLACK_FLASH_BLOCK_SENTINEL = -1.0D;

	private ItadoriFourConsecutiveAttackBlackFlashService() {
	}

	public static void runRangeAttackWithComboBlackFlashCharge(@Nullable Entity owner, double oldCnt6, Runnable action) {
		// A null action does nothing and leaves the data unchanged.
		if (action == null) {
			return;
		}
		if (!shouldExposeComboChargeForRangeAttack(owner, oldCnt6)) {
			action.run();
			return;
		}

		CompoundTag data = owner.getPersistentData();
		double previousCnt6 = data.m_128459_(KEY_CNT6);
		data.m_128347_(KEY_CNT6, oldCnt6);
		// Because of the finally block, the -1 block value is restored even if the action throws.
		try {
			action.run();
		} finally {
			data.m_128347_(KEY_CNT6, previousCnt6);
		}
	}

	static boolean shouldExposeComboChargeForRangeAttack(@Nullable Entity owner, double oldCnt6) {
		if (owner == null) {
			return false;
		}
		CompoundTag data = owner.getPersistentData();
		return shouldExposeComboChargeForRangeAttack(data.m_128459_(KEY_SKILL), data.m_128459_(KEY_CNT5), data.m_128459_(KEY_CNT6), oldCnt6);
	}

	static boolean shouldExposeComboChargeForRangeAttack(double skill, double cnt5, double currentCnt6, double oldCnt6) {
		// Rounding lets a stored 2105.6 match 2106, while cnt6 must equal -1 exactly.
		return Math.round(skill) == FOUR_CONSECUTIVE_ATTACK_SKILL_ID && cnt5 > 0.0D && cnt5 < 100.0D
				&& Double.compare(currentCnt6, COMBO_BLACK_FLASH_BLOCK_SENTINEL) == 0
				&& oldCnt6 >= 0.0D;
	}
}
