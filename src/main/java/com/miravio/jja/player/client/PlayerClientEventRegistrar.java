/*
 * Wires client input: key-mapping registration goes on the mod bus, and the per-tick listener that
 * syncs held keys goes on the Forge bus.
 */
package com.miravio.jja.player.client;

import com.miravio.jja.player.input.client.PlayerInputKeyMappings;

import net.minecraftforge.eventbus.api.IEventBus;

public final class PlayerClientEventRegistrar {
    private PlayerClientEventRegistrar() {}

    public static void register(IEventBus modBus, IEventBus forgeBus) {
        modBus.register(PlayerInputKeyMappings.class);
        forgeBus.register(PlayerInputKeyMappings.KeyEventListener.class);
    }
}
