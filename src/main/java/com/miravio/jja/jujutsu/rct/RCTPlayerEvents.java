/*
 * Runs the server-side per-player RCT services once per tick and drops the manual press flag when
 * the player logs out.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server player RCT ticks: auto RCT, the addon channel and the brain destruction hold.
 */
public final class RCTPlayerEvents {
    private RCTPlayerEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases and also for client players; keeping only
        // END on a ServerPlayer runs the three services once per server tick.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player) || !player.m_6084_()) {
            return;
        }
        RCTAutoService.tick(player);
        RCTAddonTickService.tick(player);
        RCTBrainService.tickBrainDestructionHold(player);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        RCTRuntimeStateAccess.clear(event.getEntity());
    }
}
