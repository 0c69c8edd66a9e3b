package com.miravio.jja.jujutsu.revival;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Installed cleanup for transient state, run when a player enters the revive waiting state.
 */
public final class RevivalTransientState {
    /**
     * Defaults to a no-op, so entering the waiting state before install does nothing here rather
     * than failing.
     */
    private static Consumer<ServerPlayer> waitingEntryCleanup = player -> {
    };

    private RevivalTransientState() {
    }

    public static void installWaitingEntryCleanup(Consumer<ServerPlayer> value) {
        waitingEntryCleanup = Objects.requireNonNull(value, "value");
    }

    static void clearForWaitingEntry(ServerPlayer player) {
        waitingEntryCleanup.accept(player);
    }
}
