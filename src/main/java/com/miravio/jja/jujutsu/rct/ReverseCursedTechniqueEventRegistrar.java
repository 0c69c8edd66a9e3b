/*
 * Registers the RCT entity and player event handler classes on the Forge bus, with the entity
 * handlers registered first.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ReverseCursedTechniqueEventRegistrar {
    private ReverseCursedTechniqueEventRegistrar() {}

    public static void register(IEventBus modBus, IEventBus forgeBus) {
        forgeBus.register(RCTEntityEvents.class);
        forgeBus.register(RCTPlayerEvents.class);
    }
}
