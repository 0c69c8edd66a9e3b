package com.miravio.jja.jujutsu.ce;

import java.util.Objects;

/**
 * Every getter throws NullPointerException until install has run.
 */
public final class CursedEnergySettings {
	private static Values values;

	private CursedEnergySettings() {
	}

	/**
	 * Rejects null; a later call replaces earlier values. A change of the pool setting marks every
	 * player's pool for a refresh.
	 */
	public static void install(Values configuredValues) {
		values = Objects.requireNonNull(configuredValues, "configuredValues");
		CEPoolScalingSync.markDirty();
	}

	private static Values values() {
		return Objects.requireNonNull(values, "Cursed energy settings have not been installed");
	}

	public static boolean efficiencyScalingEnabled() {
		return values().efficiencyScalingEnabled();
	}

	public static boolean poolScalingEnabled() {
		return values().poolScalingEnabled();
	}

	public interface Values {
		boolean efficiencyScalingEnabled();

		boolean poolScalingEnabled();
	}
}
