/*
 * Static hook for opening the menu: a Handler must be installed before any call to open, otherwise
 * open throws an IllegalStateException.
 */
package com.miravio.jja.jujutsu.ct.management;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

/** Entry point for opening the technique management menu. */
public final class TechniqueManagementInput {
    /**
     * Stays null until install runs, and install replaces any handler set earlier.
     */
    private static Handler handler;

    private TechniqueManagementInput() {}

    public static void install(Handler value) {
        handler = Objects.requireNonNull(value, "handler");
    }

    public static void open(ServerPlayer player) {
        handler().open(player);
    }

    /**
     * Fails loudly here so that a missing install shows up as a clear error rather than a
     * NullPointerException.
     */
    private static Handler handler() {
        if (handler == null) {
            throw new IllegalStateException(
                    "TechniqueManagementInput has not been installed");
        }
        return handler;
    }

    public interface Handler {
        void open(ServerPlayer player);
    }
}
