package com.miravio.jja.jujutsu.barrier.curtain;

final class CurtainCostRules {
	public static final double MAINTENANCE_CURSE_POWER_COST_PER_TICK = 0.25D;

	private CurtainCostRules() {}

	/**
	 * Cost grows linearly with radius, and radii below 1 count as 1: radius 22 gives 100, radius
	 * 44 gives 200, radius 0 gives about 4.55.
	 */
	public static double resolveCECost(int radius) {
		return 100D * Math.max(radius, 1) / 22D;
	}
}
