package com.miravio.jja.jujutsu.ct.selection;

import net.minecraft.server.level.ServerPlayer;

/** Strategy that performs the JJC random technique selection for a player. */
@FunctionalInterface
public interface JjcRandomTechniqueSelectionPort {
    /**
     * Performs the selection for this player, invoked via JjcRandomTechniqueSelector.
     */
    void select(ServerPlayer player);
}
