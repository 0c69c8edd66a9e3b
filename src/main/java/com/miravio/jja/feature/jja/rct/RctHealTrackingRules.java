/*
 * Self heals are tracked on a manual press or while auto runs.
 */
package com.miravio.jja.feature.jja.rct;

public final class RctHealTrackingRules {
	private RctHealTrackingRules() {
	}

	public static boolean shouldTrackSelfHeal(boolean manualPress, boolean autoRunning) {
		return manualPress || autoRunning;
	}
}
