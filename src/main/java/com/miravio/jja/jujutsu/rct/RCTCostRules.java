/*
 * Doubles active RCT CE costs; scaleNegativeRctEnergyChange doubles only drains, e.g. -3.0 becomes
 * -6.0, while 0.0 and gains pass unchanged.
 */
package com.miravio.jja.jujutsu.rct;

public final class RCTCostRules {

    static final double ACTIVE_RCT_COST_MULTIPLIER = 2.0D;

    private RCTCostRules() {
    }

    /** RCT実行時のCE消費に倍率を適用する */
    public static double scaleActiveRctCost(double cost) {
        return cost * ACTIVE_RCT_COST_MULTIPLIER;
    }

    /** 負のCE変化のみ倍率を適用する */
    public static double scaleNegativeRctEnergyChange(double energyChange) {
        return energyChange < 0.0D ? scaleActiveRctCost(energyChange) : energyChange;
    }
}
