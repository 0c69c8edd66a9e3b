/*
 * Registers the static @SubscribeEvent methods of the cursed-spirit attack listener on the given
 * Forge event bus.
 */
package com.miravio.jja.integration.forge.combat;

import net.minecraftforge.eventbus.api.IEventBus;

public final class ForgeCombatEventRegistrar {
    private ForgeCombatEventRegistrar() {
    }

    public static void register(IEventBus forgeBus) {
        forgeBus.register(CursedSpiritDamageEventAdapter.class);
    }
}
