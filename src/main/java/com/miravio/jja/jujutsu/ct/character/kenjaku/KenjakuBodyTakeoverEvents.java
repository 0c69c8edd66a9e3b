/*
 * Server-side Forge event hooks that pass body takeover work to the Kenjaku services. Every hurt
 * entity is offered first to provocation tracking and then to takeover readiness. Player clone,
 * login, respawn and dimension changes refresh the stored body state. Tracking start and stop send
 * or clear a body visual for the viewing player.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side hooks for body takeover: a hurt body may become ready for takeover, hits against a
 * disguised player count as provocation, and player boundaries refresh the stored body state.
 */
public final class KenjakuBodyTakeoverEvents {
    private KenjakuBodyTakeoverEvents() {
    }

    /**
     * Lowest priority lets handlers at higher priorities adjust the hurt amount before the
     * takeover check reads it.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        // Provocation is recorded before the readiness check, and for every hurt entity, not only
        // players.
        KenjakuBodyDisguiseTargetingService.recordProvocation(event.getSource(), event.getEntity());
        KenjakuBodyTakeoverService.tryMarkTakeoverReadyBody(event.getEntity(), event.getSource(), event.getAmount());
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Unlike the other handlers, clone is passed on without a client-side or player type
        // check.
        KenjakuLifecycleService.onDeathClone(event);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Login, respawn and dimension change all lead to this same refresh.
            KenjakuLifecycleService.refreshAfterPlayerBoundary(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            KenjakuLifecycleService.refreshAfterPlayerBoundary(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            KenjakuLifecycleService.refreshAfterPlayerBoundary(player);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // The viewer is the tracking player, and the target can be any entity.
        if (event.getEntity() instanceof ServerPlayer viewer) {
            KenjakuBodyVisualSyncService.sendTrackingState(viewer, event.getTarget());
        }
    }

    @SubscribeEvent
    public static void onStopTracking(PlayerEvent.StopTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
            KenjakuBodyVisualSyncService.clearTrackingState(viewer, event.getTarget());
        }
    }
}
