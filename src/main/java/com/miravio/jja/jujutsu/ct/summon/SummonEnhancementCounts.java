/*
 * Turns a stored double into an expected summon count of at least 1.
 */
package com.miravio.jja.jujutsu.ct.summon;

final class SummonEnhancementCounts {
	private SummonEnhancementCounts() {
	}

	/**
	 * NaN and infinities give 1, otherwise the value is rounded and floored at 1: 2.6 gives 3, 0.4
	 * gives 1 and -5 gives 1.
	 */
	static int resolveGetoExpectedCount(double storedCount) {
		if (!Double.isFinite(storedCount)) {
			return 1;
		}
		return Math.max(1, (int) Math.round(storedCount));
	}
}
