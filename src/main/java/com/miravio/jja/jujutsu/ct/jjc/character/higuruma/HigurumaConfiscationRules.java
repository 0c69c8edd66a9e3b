/*
 * Holds the tick rules for confiscation: only an exact 900-tick original duration is extended to
 * 6,000 ticks or earns the cooldown time penalty.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.higuruma;

public final class HigurumaConfiscationRules {
    public static final int ORIGINAL_CONFISCATION_DURATION_TICKS = 900;
    public static final int EXTENDED_CONFISCATION_DURATION_TICKS = 6_000;

    private HigurumaConfiscationRules() {
    }

    /**
     * For example, 900 returns 6000, while 1200 or 0 is returned unchanged.
     */
    public static int resolveExtendedDuration(int originalDuration) {
        return originalDuration == ORIGINAL_CONFISCATION_DURATION_TICKS
                ? EXTENDED_CONFISCATION_DURATION_TICKS
                : originalDuration;
    }

    public static boolean shouldAddCooldownTimePenalty(boolean unstablePenaltyApplied, int originalDuration) {
        return unstablePenaltyApplied && originalDuration == ORIGINAL_CONFISCATION_DURATION_TICKS;
    }
}
