/*
 * Converts a weight into a per-tick drain at half a cost unit for each unit of weight.
 */
package com.miravio.jja.feature.jja.technique.shared.cost;

public final class PrayerSongMaintenanceCostRules {
    public static final double COST_UNIT_PER_TICK = 0.5D;

    private PrayerSongMaintenanceCostRules() {
    }

    public static double resolveWeightedDrain(double weight) {
        // A negative weight drains nothing, and a weight of 3 gives 1.5.
        return COST_UNIT_PER_TICK * Math.max(weight, 0.0D);
    }
}
