/*
 * Keeps the configured Values in a static field set by install; renderArmSleeves reads through it
 * and throws NullPointerException with a message if install has not run yet.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;

public final class TwinnedBodySettings {

	private static Values values;

	private TwinnedBodySettings() {
	}

	public static void install(final Values configuredValues) {
		values = Objects.requireNonNull(configuredValues, "configuredValues");
	}

	public static boolean renderArmSleeves() {
		return Objects.requireNonNull(values, "Twinned Body settings have not been installed").renderArmSleeves();
	}

	public interface Values {

		boolean renderArmSleeves();
	}
}
