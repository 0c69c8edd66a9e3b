/*
 * Holds a single server-player handler that setAllActivePartsToOneHp forwards to; install replaces
 * it, and calling the trigger before any install throws IllegalStateException.
 */
package com.miravio.jja.jujutsu.body;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class BodyHealthDebugInput {
    private static Consumer<ServerPlayer> setAllActivePartsToOneHp;

    private BodyHealthDebugInput() {
    }

    public static void install(Consumer<ServerPlayer> handler) {
        // Null is rejected, so once installed the handler stays non-null.
        setAllActivePartsToOneHp = Objects.requireNonNull(handler, "handler");
    }

    public static void setAllActivePartsToOneHp(ServerPlayer player) {
        if (setAllActivePartsToOneHp == null) {
            throw new IllegalStateException("BodyHealthDebugInput has not been installed");
        }
        setAllActivePartsToOneHp.accept(player);
    }
}
