/*
 * Holds the configured Values for cursed techniques, which install sets and every later query
 * reads.
 */
package com.miravio.jja.jujutsu.ct;

import java.util.Objects;

public final class CursedTechniqueSettings {
    private static Values values;

    private CursedTechniqueSettings() {}

    public static void install(Values configuredValues) {
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    public static boolean heldItemRestrictionEnabled() {
        // Calling this before install throws a NullPointerException carrying this message rather
        // than falling back to a default.
        return Objects.requireNonNull(values, "CT settings have not been installed").heldItemRestrictionEnabled();
    }

    public interface Values {
        boolean heldItemRestrictionEnabled();
    }
}
