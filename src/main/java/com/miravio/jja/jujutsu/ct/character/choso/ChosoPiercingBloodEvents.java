package com.miravio.jja.jujutsu.ct.character.choso;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps released Piercing Blood beams flying between firing ticks and drops all beam and blood
 * orb runtime when its owner leaves or the server stops.
 */
public final class ChosoPiercingBloodEvents {
    private ChosoPiercingBloodEvents() {
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) {
            ChosoPiercingBloodRuntime.tickResidualEmissions();
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ChosoPiercingBloodRuntime.clear(event.getEntity());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        ChosoPiercingBloodRuntime.clearAll();
        ChosoBloodOrbRuntime.clearAll();
    }
}
