package com.miravio.jja.jujutsu.revival;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registers the revival game rule class on the mod bus and the revival events on the Forge bus.
 */
public final class RevivalEventRegistrar {
    private RevivalEventRegistrar() {
    }

    public static void register(IEventBus modBus, IEventBus forgeBus) {
        // The mod bus delivers the setup event that forces the game rule class to initialize.
        modBus.register(JjaReviveGameRules.class);
        forgeBus.register(JjaReviveEvents.class);
    }
}
