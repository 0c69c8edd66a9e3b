/*
 * Holds the installed RCT configuration and serves each setting through a static getter. install
 * must run before any getter, because every getter reads through values(). While nothing is
 * installed, values() throws NullPointerException with an explanatory message. A later install
 * replaces the values for all subsequent reads.
 */
package com.miravio.jja.jujutsu.rct;

import java.util.Objects;

public final class RCTSettings {
    /**
     * Stays null until install is called, because no default is provided.
     */
    private static Values values;

    private RCTSettings() {}

    public static void install(Values configuredValues) {
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    private static Values values() {
        return Objects.requireNonNull(values, "RCT settings have not been installed");
    }

    public static int fatigueRate() {
        return values().fatigueRate();
    }

    public static int brainHealingFatigueAmount() {
        return values().brainHealingFatigueAmount();
    }

    public static boolean outputEnabled() {
        return values().outputEnabled();
    }

    public static boolean brainDestructionEnabled() {
        return values().brainDestructionEnabled();
    }

    public static boolean brainRegenerationEnabled() {
        return values().brainRegenerationEnabled();
    }

    public static boolean autoEnabled() {
        return values().autoEnabled();
    }

    public interface Values {
        int fatigueRate();
        int brainHealingFatigueAmount();
        boolean outputEnabled();
        boolean brainDestructionEnabled();
        boolean brainRegenerationEnabled();
        boolean autoEnabled();
    }
}
