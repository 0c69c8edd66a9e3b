/*
 * Routes a player's give-up and core-click inputs to one installed handler; each install replaces
 * the previous handler.
 */
package com.miravio.jja.jujutsu.revival;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

/**
 * Inbound client-input port for revival interactions.
 */
public final class RevivalInput {
    private static Handler handler;

    private RevivalInput() {
    }

    public static void install(Handler value) {
        handler = Objects.requireNonNull(value, "handler");
    }

    public static void giveUp(ServerPlayer player) {
        handler().giveUp(player);
    }

    public static void clickCore(ServerPlayer player) {
        handler().clickCore(player);
    }

    /**
     * Throws IllegalStateException, not NullPointerException, when giveUp or clickCore runs before
     * install.
     */
    private static Handler handler() {
        if (handler == null) {
            throw new IllegalStateException("RevivalInput has not been installed");
        }
        return handler;
    }

    /**
     * Supplied through install; each method receives the player the input came from.
     */
    public interface Handler {
        void giveUp(ServerPlayer player);

        void clickCore(ServerPlayer player);
    }
}
