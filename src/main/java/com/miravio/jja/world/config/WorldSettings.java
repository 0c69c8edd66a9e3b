/*
 * Holds one installed Values instance in a static field and answers the two world scaling switches
 * by delegating to it. install must run before any query, and each query reads the field at call
 * time rather than caching an answer.
 */
package com.miravio.jja.world.config;

import java.util.Objects;

/**
 * Static facade over the installed world scaling settings.
 */
public final class WorldSettings {
    private static Values values;

    private WorldSettings() {
    }

    /**
     * Rejects null. A later call replaces the earlier values.
     */
    public static void install(Values configuredValues) {
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    public static boolean playerEquivalentEntityScalingEnabled() {
        return values().playerEquivalentEntityScalingEnabled();
    }

    public static boolean weakestPlayerScalingEnabled() {
        return values().weakestPlayerScalingEnabled();
    }

    private static Values values() {
        // Every query passes through here, so before install every query throws
        // NullPointerException with this message rather than falling back to a default.
        return Objects.requireNonNull(values, "World settings have not been installed");
    }

    public interface Values {
        boolean playerEquivalentEntityScalingEnabled();

        boolean weakestPlayerScalingEnabled();
    }
}
