/*
 * Global holder for the random-technique-selection strategy. install must run before select; until
 * then select throws a NullPointerException.
 */
package com.miravio.jja.jujutsu.ct.selection;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

public final class JjcRandomTechniqueSelector {
    /**
     * volatile, so a port installed on one thread is seen by select calls on other threads.
     */
    private static volatile JjcRandomTechniqueSelectionPort port;

    private JjcRandomTechniqueSelector() {
    }

    public static void install(JjcRandomTechniqueSelectionPort selectorPort) {
        port = Objects.requireNonNull(selectorPort, "selectorPort");
    }

    public static void select(ServerPlayer player) {
        Objects.requireNonNull(port, "JJC random selector has not been installed").select(player);
    }
}
