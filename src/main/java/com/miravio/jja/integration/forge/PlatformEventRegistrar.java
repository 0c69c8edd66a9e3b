package com.miravio.jja.integration.forge;

import com.miravio.jja.integration.forge.playerdata.JjaPlayerCapability;
import com.miravio.jja.integration.forge.playerdata.JjaPlayerStateEvents;

import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Registers Forge-specific player data subscribers on the mod and Forge event buses.
 */
public final class PlatformEventRegistrar {
    private PlatformEventRegistrar() {
    }

    /**
     * Each class goes to the bus whose events it handles; swapping the two arguments would attach
     * them to the wrong bus.
     */
    public static void register(IEventBus modBus, IEventBus forgeBus) {
        modBus.register(JjaPlayerCapability.class);
        forgeBus.register(JjaPlayerStateEvents.class);
    }
}
