/*
 * Holds the installed rule that decides whether onboarding forces a random technique. The supplier
 * is evaluated again on every call, and any call before install throws.
 */
package com.miravio.jja.jujutsu.onboarding.reward;

import java.util.Objects;
import java.util.function.BooleanSupplier;

public final class JjcOnboardingRules {
	private static volatile BooleanSupplier forceRandomTechnique;

	private JjcOnboardingRules() {
	}

	public static void install(BooleanSupplier rule) {
		forceRandomTechnique = Objects.requireNonNull(rule, "rule");
	}

	public static boolean forceRandomTechnique() {
		return Objects.requireNonNull(forceRandomTechnique, "JJC onboarding rule has not been installed").getAsBoolean();
	}
}
