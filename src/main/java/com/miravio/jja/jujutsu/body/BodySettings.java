/*
 * Holds one installed Values instance in a static field and exposes each setting as a static
 * getter that reads through it. install must run before any getter is called; otherwise the getter
 * throws NullPointerException with the "not installed" message. Calling install again replaces the
 * instance, so later reads see the new values.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;

public final class BodySettings {
    /**
     * A plain static field, neither volatile nor guarded, and null until install runs.
     */
    private static Values values;

    private BodySettings() {
    }

    public static void install(Values configuredValues) {
        // Null is refused here, so a bad install fails at once rather than at the first setting
        // read.
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    private static Values values() {
        return Objects.requireNonNull(values, "Body settings have not been installed");
    }

    public static boolean healthEnabled() {
        return values().healthEnabled();
    }

    public static double headHealth() {
        return values().headHealth();
    }

    public static double torsoHealth() {
        return values().torsoHealth();
    }

    public static double rightArmHealth() {
        return values().rightArmHealth();
    }

    public static double leftArmHealth() {
        return values().leftArmHealth();
    }

    public static double rightLegHealth() {
        return values().rightLegHealth();
    }

    public static double leftLegHealth() {
        return values().leftLegHealth();
    }

    public static int physicalBuffIncreaseInterval() {
        return values().physicalBuffIncreaseInterval();
    }

    public interface Values {
        boolean healthEnabled();

        double headHealth();

        double torsoHealth();

        double rightArmHealth();

        double leftArmHealth();

        double rightLegHealth();

        double leftLegHealth();

        int physicalBuffIncreaseInterval();
    }
}
