/*
 * Runs once per server player tick, at the END phase, and asks SixEyesOverlayService for an
 * owned-summon target. When there is one, the player's UUID is recorded, the target is prepared
 * and an active overlay message is sent. Otherwise the UUID is dropped. Respawn and dimension
 * change send a clear message only for recorded players, while clone and logout just forget the
 * ids. All handlers share one static HashSet.
 */
package com.miravio.jja.jujutsu.trait.sixeyes;

import com.miravio.jja.network.ServerPlayTransport;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class SixEyesOverlayEvents {
    /**
     * Holds the UUIDs of players whose latest tick sent an active overlay. clearTrackedState uses
     * it to send a clear message only to those players.
     */
    private static final Set<UUID> ACTIVE_OVERLAY_PLAYERS = new HashSet<>();

    private SixEyesOverlayEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Skipping the START phase and non-server players limits the work to one pass per player
        // tick on the server.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        UUID playerId = player.m_20148_();
        LivingEntity target = SixEyesOverlayService.resolveOwnedSummonTarget(player);
        if (target != null) {
            ACTIVE_OVERLAY_PLAYERS.add(playerId);
            SixEyesOverlayService.prepareOwnedSummonOverlayTarget(player, target);
            // Sent again on every tick while a target exists, each time with 14 of 14 fade ticks
            // remaining.
            ServerPlayTransport.sendToPlayer(
                    player,
                    JjaOwnedSummonOverlayMessage.active(
                            target.m_19879_(),
                            14,
                            14));
            return;
        }

        // No clear message is sent here, so a later respawn or dimension change finds no entry and
        // sends nothing for this player.
        ACTIVE_OVERLAY_PLAYERS.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Removes both the original and the new entity's ids without sending anything, whether or
        // not they are equal.
        ACTIVE_OVERLAY_PLAYERS.remove(event.getOriginal().m_20148_());
        ACTIVE_OVERLAY_PLAYERS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTrackedState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            clearTrackedState(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        ACTIVE_OVERLAY_PLAYERS.remove(event.getEntity().m_20148_());
    }

    private static void clearTrackedState(ServerPlayer player) {
        // Set.remove returns true only when the id was present, so each recorded activation
        // produces at most one clear message.
        if (player != null && ACTIVE_OVERLAY_PLAYERS.remove(player.m_20148_())) {
            ServerPlayTransport.sendToPlayer(player, JjaOwnedSummonOverlayMessage.clear());
        }
    }
}
