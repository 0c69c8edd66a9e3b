/*
 * Forge event handlers that tie the twinned body trait to a server player's lifecycle. The extra
 * hand items are ticked while the mark is set, death drops them, and a clone copies the mark onto
 * the new player. Tracking, login, respawn and dimension changes push the mark and items to
 * clients through TwinnedBodySyncService; the services hold all the state.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server-side twinned body lifecycle, registered on the Forge bus by TraitEventRegistrar.
 */
public final class TwinnedBodyEvents {
    private TwinnedBodyEvents() {
    }

    /**
     * Extra hand items tick while the body has extra arms; losing the trait returns them to the
     * inventory.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase on the server runs, so the upkeep happens once per tick and never on
        // the client copy of the player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }
        if (TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(player)) {
            TwinnedBodyExtraHandInventoryService.tickExtraHandItems(player);
        } else if (!TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.RIGHT).m_41619_()
                || !TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.LEFT).m_41619_()) {
            // Reached only when the player is unmarked and at least one extra hand is not empty,
            // so a player who lost the trait gets the items back once and later ticks do nothing.
            TwinnedBodyExtraHandInventoryService.returnAllToInventory(player);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // A cancelled death leaves the extra hand items where they are.
        if (!event.isCanceled() && event.getEntity() instanceof ServerPlayer player) {
            TwinnedBodyExtraHandInventoryService.dropOnDeath(player);
        }
    }

    /**
     * The trait belongs to the player, so it survives death and dimension travel.
     */
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(event.getOriginal())) {
            TwinnedBodyRuntimeStateAccess.markTwinnedBody(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer viewer) {
            TwinnedBodySyncService.syncTo(viewer, event.getTarget());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        TwinnedBodySyncService.syncTrackingState(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        TwinnedBodySyncService.syncTrackingState(event.getEntity());
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        TwinnedBodySyncService.syncTrackingState(event.getEntity());
    }
}
