/*
 * Forwards each progression toggle and the usage-mastery mapping to one installed Values object.
 * Nothing is installed by default, so any query before install throws NullPointerException with
 * the not-installed message instead of returning a default.
 */
package com.miravio.jja.jujutsu.progression;

import java.util.Objects;

/**
 * Behavioral toggles for progression; must be installed before they are
 * queried.
 */
public final class ProgressionSettings {
    private static Values values;

    private ProgressionSettings() {
    }

    public static void install(Values configuredValues) {
        // A null argument is rejected here, so a bad install fails at setup and not at the first
        // query.
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    private static Values values() {
        return Objects.requireNonNull(values, "Progression settings have not been installed");
    }

    public static boolean sukunaFameEnabled() {
        return values().sukunaFameEnabled();
    }

    public static boolean usageMasteryScalingEnabled() {
        return values().usageMasteryScalingEnabled();
    }

    /**
     * Negative input clamps to 0; for example, 12.5 gives 2.5 and -3 gives 0.
     */
    public static double effectiveUsageMastery(double rawUsedNumber) {
        return values().effectiveUsageMastery(rawUsedNumber);
    }

    public interface Values {
        boolean sukunaFameEnabled();

        boolean usageMasteryScalingEnabled();

        double effectiveUsageMastery(double rawUsedNumber);
    }
}
