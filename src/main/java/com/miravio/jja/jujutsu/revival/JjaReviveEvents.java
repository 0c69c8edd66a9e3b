/*
 * Forwards server player events to the revive services. Each END-phase tick advances that player's
 * own wait and any hold they keep, and tracking sends a downed player's state to the new viewer.
 * Login resyncs the player's own wait and tracking state, and logout stops any revive hold the
 * player keeps.
 */
package com.miravio.jja.jujutsu.revival;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Forge-bus handlers of the revive flow, registered by RevivalEventRegistrar.
 */
public final class JjaReviveEvents {
    private JjaReviveEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase, so each server tick counts the wait down once.
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer player) {
            ReviveFlowService.tick(player);
        }
    }

    /**
     * A viewer who starts tracking a downed player sees them downed.
     */
    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
            ReviveWaitingAnimationService.sendTrackingState(viewer, event.getTarget());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Resends the player's own wait so the client shows it again after a reconnect.
            ReviveSyncService.syncWaitingState(player);
            ReviveWaitingAnimationService.syncTrackingState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            ReviveHoldService.stopHold(player);
        }
    }
}
