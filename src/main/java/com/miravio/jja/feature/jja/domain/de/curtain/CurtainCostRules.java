/*
 * Curse power costs for curtains: a fixed upkeep per tick and a one-time cost that scales with
 * radius.
 */
package com.miravio.jja.feature.jja.domain.de.curtain;

public final class CurtainCostRules {
    public static final double MAINTENANCE_CURSE_POWER_COST_PER_TICK = 0.25D;

    private CurtainCostRules() {
    }

    /**
     * Radius 22 costs 100; radii below 1 are priced as 1, about 4.55.
     */
    public static double resolveCursePowerCost(int radius) {
        return 100.0D * Math.max(radius, 1) / 22.0D;
    }
}
