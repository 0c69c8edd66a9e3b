/*
 * Subscribes the fly fall-damage and fly space-control handler classes to the Forge event bus, so
 * their static listeners receive game events.
 */
package com.miravio.jja.player;

import com.miravio.jja.player.mobility.fly.FlyEffectFallDamageEvents;
import com.miravio.jja.player.mobility.fly.FlySpaceControlEvents;

import net.minecraftforge.eventbus.api.IEventBus;

public final class PlayerEventRegistrar {
    private PlayerEventRegistrar() {}

    public static void register(IEventBus forgeBus) {
        forgeBus.register(FlyEffectFallDamageEvents.class);
        forgeBus.register(FlySpaceControlEvents.class);
    }
}
