/*
 * Static holder for onboarding counts supplied through install. Both getters throw
 * NullPointerException with an explanatory message if read before install.
 */
package com.miravio.jja.jujutsu.onboarding;

import java.util.Objects;

public final class OnboardingSettings {
	private static Values values;

	private OnboardingSettings() {
	}

	/**
	 * A later call replaces the earlier values; null is rejected immediately.
	 */
	public static void install(Values configuredValues) {
		values = Objects.requireNonNull(configuredValues, "configuredValues");
	}

	private static Values values() {
		return Objects.requireNonNull(values, "Onboarding settings have not been installed");
	}

	public static int cursedTechniqueChangerCount() {
		return values().cursedTechniqueChangerCount();
	}

	public static int professionChangerCount() {
		return values().professionChangerCount();
	}

	public interface Values {
		int cursedTechniqueChangerCount();

		int professionChangerCount();
	}
}
