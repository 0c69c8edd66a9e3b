/*
 * Doubles RCT costs; the energy-change variant doubles only drains, so -3.0 becomes -6.0 while a
 * gain of 3.0 is unchanged.
 */
package com.miravio.jja.feature.jja.rct;

public final class RctCostRules {
    static final double ACTIVE_RCT_COST_MULTIPLIER = 2.0D;

    private RctCostRules() {
    }

    public static double scaleActiveRctCost(double cost) {
        return cost * ACTIVE_RCT_COST_MULTIPLIER;
    }

    public static double scaleNegativeRctEnergyChange(double energyChange) {
        return energyChange < 0.0D ? energyChange * ACTIVE_RCT_COST_MULTIPLIER : energyChange;
    }
}
