/*
 * Computes the per-tick maintenance drain of Prayer Song.
 */
package com.miravio.jja.jujutsu.ct.activation.cost;

/** Per-tick maintenance drain for Prayer Song. */
public final class PrayerSongMaintenanceCostRules {
	public static final double COST_UNIT_PER_TICK = 0.5D;

	private PrayerSongMaintenanceCostRules() {}

	public static double resolveWeightedDrain(double weightedMultiplier) {
		// Negative multipliers clamp to zero: 3.0 drains 1.5, while -2.0 drains 0.
		return COST_UNIT_PER_TICK * Math.max(weightedMultiplier, 0.0D);
	}
}
