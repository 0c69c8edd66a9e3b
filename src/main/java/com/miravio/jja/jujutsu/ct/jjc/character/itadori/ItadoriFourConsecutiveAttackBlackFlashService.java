/*
 * Temporarily overwrites the cnt6 double in an entity's persistent data and hands back a Scope
 * whose close restores the previous value. The swap happens only when the entity's skill rounds to
 * 2106, cnt5 is strictly between 0 and 100, the current cnt6 equals exactly -1.0 and the passed
 * oldCnt6 is not negative. Otherwise the returned Scope does nothing. Scope narrows close so it
 * throws no checked exception, which fits try-with-resources around the range attack.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.itadori;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class ItadoriFourConsecutiveAttackBlackFlashService {
    private static final String KEY_CNT5 = "cnt5";
    private static final String KEY_CNT6 = "cnt6";
    private static final String KEY_SKILL = "skill";
    private static final int FOUR_CONSECUTIVE_ATTACK_SKILL_ID = 2106;
    private static final double COMBO_BLACK_FLASH_BLOCK_SENTINEL = -1.0;

    private ItadoriFourConsecutiveAttackBlackFlashService() {
    }

    public static Scope enterRangeAttackWithComboBlackFlashCharge(@Nullable Entity owner, double oldCnt6) {
        if (!shouldExposeComboChargeForRangeAttack(owner, oldCnt6)) {
            return () -> {
            };
        }

        CompoundTag data = owner.getPersistentData();
        // The value is captured before the write so close puts back the -1.0 marker rather than
        // oldCnt6.
        double previousCnt6 = data.m_128459_(KEY_CNT6);
        data.m_128347_(KEY_CNT6, oldCnt6);
        return () -> data.m_128347_(KEY_CNT6, previousCnt6);
    }

    static boolean shouldExposeComboChargeForRangeAttack(@Nullable Entity owner, double oldCnt6) {
        if (owner == null) {
            return false;
        }

        CompoundTag data = owner.getPersistentData();
        return shouldExposeComboChargeForRangeAttack(
                data.m_128459_(KEY_SKILL),
                data.m_128459_(KEY_CNT5),
                data.m_128459_(KEY_CNT6),
                oldCnt6
        );
    }

    static boolean shouldExposeComboChargeForRangeAttack(double skill, double cnt5, double currentCnt6,
                                                         double oldCnt6) {
        // For example, skill 2105.6 rounds to 2106, and with cnt5 50, current cnt6 -1.0 and
        // oldCnt6 3 the result is true. With cnt5 100, or a current cnt6 of -0.999, it is false.
        return Math.round(skill) == FOUR_CONSECUTIVE_ATTACK_SKILL_ID
                && cnt5 > 0.0D
                && cnt5 < 100.0D
                && Double.compare(currentCnt6, COMBO_BLACK_FLASH_BLOCK_SENTINEL) == 0
                && oldCnt6 >= 0.0D;
    }

    @FunctionalInterface
    public interface Scope extends AutoCloseable {
        @Override
        void close();
    }
}
