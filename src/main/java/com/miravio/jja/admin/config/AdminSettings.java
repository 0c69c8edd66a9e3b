/*
 * Holds one settings object that install sets, and exposes its flags through static getters. A
 * getter called before install throws NullPointerException with the "not installed" message.
 */
package com.miravio.jja.admin.config;

import java.util.Objects;

/**
 * Static facade over the installed admin settings.
 */
public final class AdminSettings {
    private static Values values;

    private AdminSettings() {
    }

    public static void install(Values configuredValues) {
        // Null is rejected before the assignment, so a failed install keeps any earlier values.
        values = Objects.requireNonNull(configuredValues, "configuredValues");
    }

    private static Values values() {
        return Objects.requireNonNull(values, "Admin settings have not been installed");
    }

    public static boolean debugEnabled() {
        return values().debugEnabled();
    }

    public static boolean defaultGamerule() {
        return values().defaultGamerule();
    }

    public interface Values {
        boolean debugEnabled();

        boolean defaultGamerule();
    }
}
