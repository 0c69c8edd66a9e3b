/*
 * Forge listeners that drive FlySpaceControlService. After each player tick they run its flight
 * update, on the logical server only. On logout they drop the player's control entry, so the map
 * keeps nothing for players who have left.
 */
package com.miravio.jja.player.mobility.fly;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FlySpaceControlEvents {
    private FlySpaceControlEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().m_5776_()) {
            FlySpaceControlService.tick(event.player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        FlySpaceControlService.clearRuntimeState(event.getEntity());
    }
}
