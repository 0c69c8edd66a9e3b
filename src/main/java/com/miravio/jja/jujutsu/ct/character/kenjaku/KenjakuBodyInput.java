/*
 * Stores a single handler for the use-key-released action, set by install and called for a given
 * player by releaseUseKey.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class KenjakuBodyInput {
    private static Consumer<ServerPlayer> useKeyReleased;

    private KenjakuBodyInput() {
    }

    public static void install(Consumer<ServerPlayer> handler) {
        useKeyReleased = Objects.requireNonNull(handler, "handler");
    }

    /**
     * Calling this before install throws IllegalStateException. install refuses a null handler, so
     * once it has run this check always passes.
     */
    public static void releaseUseKey(ServerPlayer player) {
        if (useKeyReleased == null) {
            throw new IllegalStateException("KenjakuBodyInput has not been installed");
        }
        useKeyReleased.accept(player);
    }
}
