/*
 * Server-side Forge handlers that, at the END phase of each player tick, ask SixEyesOverlayService
 * for an owned-summon target and, when one exists, prepare it and send the player an active
 * overlay message carrying the target's m_19879_ id. ACTIVE_OVERLAY_PLAYERS remembers which
 * players were sent an active message. Respawn and dimension change send a clear message only to
 * players in that set. A tick with no target, a clone and a logout drop the entry without sending
 * anything.
 */
package com.miravio.jja.feature.jja.traits.sixeyes;

import com.miravio.jja.feature.jja.traits.sixeyes.network.JjaOwnedSummonOverlayMessage;
import com.miravio.jja.network.JjaPacketSenders;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jja")
public final class SixEyesOverlayEvents {
    /**
     * UUIDs of players whose most recent tick found a target; it decides whether clearTrackedState
     * sends a clear message.
     */
    private static final Set<java.util.UUID> ACTIVE_OVERLAY_PLAYERS = new HashSet<>();

    private SixEyesOverlayEvents() {
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Start-phase ticks and non-server players are skipped, so the lookup runs once per server
        // tick per player.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) {
            return;
        }

        java.util.UUID playerId = player.m_20148_();
        LivingEntity target = SixEyesOverlayService.resolveOwnedSummonTarget(player);
        if (target != null) {
            // Re-adding an id already present leaves the set unchanged.
            ACTIVE_OVERLAY_PLAYERS.add(playerId);
            SixEyesOverlayService.prepareOwnedSummonOverlayTarget(player, target);
            // The active message is sent on every tick that finds a target, not only when the
            // target changes.
            JjaPacketSenders.sendToPlayer(
                    player,
                    JjaOwnedSummonOverlayMessage.active(
                            target.m_19879_(),
                            14,
                            14
                    )
            );
            return;
        }

        // Reached when no target is found; the entry is removed and no clear message is sent.
        ACTIVE_OVERLAY_PLAYERS.remove(playerId);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Both ids are removed so the set is left without either entity's id, even if they differ.
        ACTIVE_OVERLAY_PLAYERS.remove(event.getOriginal().m_20148_());
        ACTIVE_OVERLAY_PLAYERS.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // clearTrackedState sends a clear message only if this player was tracked.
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
        // The entry is dropped without sending a packet.
        ACTIVE_OVERLAY_PLAYERS.remove(event.getEntity().m_20148_());
    }

    private static void clearTrackedState(ServerPlayer player) {
        if (player == null) {
            return;
        }

        // Set.remove returns true only when the id was present, so a clear goes out once per
        // tracked span and never to an untracked player.
        if (ACTIVE_OVERLAY_PLAYERS.remove(player.m_20148_())) {
            JjaPacketSenders.sendToPlayer(player, JjaOwnedSummonOverlayMessage.clear());
        }
    }
}
