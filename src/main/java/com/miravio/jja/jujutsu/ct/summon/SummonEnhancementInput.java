/*
 * Routes a player's enhancement-toggle request to the single handler held in a static field.
 * install must run before any toggle call, and a later install replaces the earlier handler.
 */
package com.miravio.jja.jujutsu.ct.summon;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

public final class SummonEnhancementInput {
    private static Consumer<ServerPlayer> toggle;

    private SummonEnhancementInput() {
    }

    public static void install(Consumer<ServerPlayer> handler) {
        toggle = Objects.requireNonNull(handler, "handler");
    }

    public static void toggle(ServerPlayer player) {
        if (toggle == null) {
            throw new IllegalStateException("SummonEnhancementInput has not been installed");
        }
        toggle.accept(player);
    }
}
