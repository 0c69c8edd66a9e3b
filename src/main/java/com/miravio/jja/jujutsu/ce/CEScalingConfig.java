/*
 * Reports whether CE efficiency scaling and pool scaling are on by reading CursedEnergySettings on
 * every call.
 */
package com.miravio.jja.jujutsu.ce;

public final class CEScalingConfig {
	private CEScalingConfig() {
	}

	public static boolean isCEEfficiencyScalingEnabled() {
		return CursedEnergySettings.efficiencyScalingEnabled();
	}

	public static boolean isCEPoolScalingEnabled() {
		return CursedEnergySettings.poolScalingEnabled();
	}
}
