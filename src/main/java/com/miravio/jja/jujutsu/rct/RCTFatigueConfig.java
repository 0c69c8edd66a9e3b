package com.miravio.jja.jujutsu.rct;

final class RCTFatigueConfig {
    private RCTFatigueConfig() {
    }

    /**
     * Each applied output tick adds the configured fatigue rate in ticks; never negative.
     */
    static int resolveRctFatigueTicks(int appliedOutputTicks) {
        return Math.max(0, appliedOutputTicks) * Math.max(0, RCTSettings.fatigueRate());
    }
}
