/*
 * Advances the idle transfiguration channel for each server player at the end of its tick; the
 * start phase and non-server players are skipped, so it runs once per tick.
 */
package com.miravio.jja.jujutsu.ct.character.mahito;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Drives the idle transfiguration channel once per server player tick.
 */
public final class MahitoSelfIdleTransfigurationEvents {
    private MahitoSelfIdleTransfigurationEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            MahitoTransfigurationChannel.tick(player);
        }
    }
}
