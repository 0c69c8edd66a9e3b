/*
 * Duration rules for confiscation, based only on an exact match against the 900-tick value.
 */
package com.miravio.jja.feature.jja.technique.family.higuruma;

public final class HigurumaConfiscationRules {
    public static final int ORIGINAL_CONFISCATION_DURATION_TICKS = 900;
    public static final int EXTENDED_CONFISCATION_DURATION_TICKS = 6_000;

    private HigurumaConfiscationRules() {
    }

    /**
     * Only exactly 900 becomes 6000. Any other value, such as 1200, is returned unchanged.
     */
    public static int resolveExtendedDuration(int originalDurationTicks) {
        return originalDurationTicks == ORIGINAL_CONFISCATION_DURATION_TICKS
                ? EXTENDED_CONFISCATION_DURATION_TICKS
                : originalDurationTicks;
    }

    /**
     * True only when the unstable flag is on and the duration is exactly 900.
     */
    public static boolean shouldAddCooldownTimePenalty(boolean unstableEnabled, int originalDurationTicks) {
        return unstableEnabled && originalDurationTicks == ORIGINAL_CONFISCATION_DURATION_TICKS;
    }
}
