/*
 * Holds one installed Values object and reads the non-hostile attack flag from it. install rejects
 * null and replaces any earlier value, and reading the flag before install throws
 * NullPointerException.
 */
package com.miravio.jja.combat.config;

import java.util.Objects;

public final class CombatSettings {
    private static Values values;

    private CombatSettings() {
    }

    public static void install(Values configuredValues) {
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    public static boolean attackNonHostileEnabled() {
        return Objects.requireNonNull(values, "Combat settings have not been installed").attackNonHostileEnabled();
    }

    public interface Values {
        boolean attackNonHostileEnabled();
    }
}
