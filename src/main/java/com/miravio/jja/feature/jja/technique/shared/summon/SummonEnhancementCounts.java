/*
 * Turns a stored double count into a whole number that is at least 1.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

final class SummonEnhancementCounts {
    private SummonEnhancementCounts() {
    }

    static int resolveGetoExpectedCount(double storedCount) {
        // NaN and infinities give 1; finite values are rounded, so 2.6 gives 3 and 0.4 or
        // negatives give 1.
        if (!Double.isFinite(storedCount)) {
            return 1;
        }
        return Math.max(1, (int) Math.round(storedCount));
    }
}
