/*
 * Opens the menu for a player after three steps in a fixed order: checking that the GUI is
 * allowed, initializing and syncing preferences, and building the initial state.
 */
package com.miravio.jja.jujutsu.ct.management;

import com.miravio.jja.network.ServerPlayTransport;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/** Opens the technique management menu with a freshly built initial state. */
public final class TechniqueManagementInputHandler
        implements TechniqueManagementInput.Handler {
    @Override
    public void open(ServerPlayer player) {
        // When the GUI is blocked, nothing is initialized or sent.
        if (TechniqueManagementViewQuery.shouldBlockAddonGui(player)) {
            return;
        }
        // Runs before buildInitialState, so the state is built from preferences that are already
        // initialized.
        TechniqueManagementMutation.initializeAndSync(player);
        TechniqueManagementInitialState state =
                TechniqueManagementViewQuery.buildInitialState(player);
        // The same state object is used for the server-side menu and, through state::write, for
        // the data sent to the client, so both sides start from identical data.
        ServerPlayTransport.openMenu(
                player,
                new SimpleMenuProvider(
                        (containerId, inventory, ignored) ->
                                new TechniqueManagementMenu(containerId, inventory, state),
                        Component.m_237115_("screen.jja.technique_management.title")),
                state::write);
    }
}
