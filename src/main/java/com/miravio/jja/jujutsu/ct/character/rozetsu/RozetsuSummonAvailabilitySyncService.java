/*
 * Pushes live Rozetsu summon availability to the player's own client: tick sends it every tenth
 * tick while technique 43 is active, and sync sends at once when called directly. Both ignore any
 * entity that is not a server player.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import com.miravio.jja.jujutsu.ct.character.rozetsu.network.JjaRozetsuSummonAvailabilityMessage;
import com.miravio.jja.network.ServerPlayTransport;
import com.miravio.jja.player.jjc.JjcPlayerStates;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** Periodically publishes live Rozetsu summon capacity while the technique is active. */
public final class RozetsuSummonAvailabilitySyncService {
    private static final int SYNC_INTERVAL_TICKS = 10;

    private RozetsuSummonAvailabilitySyncService() {}

    /**
     * With the interval of 10, a tick value of 40 sends and 41 does not.
     */
    public static void tick(Entity entity) {
        // 43 is the Rozetsu technique id
        if (entity instanceof ServerPlayer player && player.f_19797_ % SYNC_INTERVAL_TICKS == 0
                && JjcPlayerStates.activeTechniqueId(player) == 43) {
            sync(player);
        }
    }

    public static void sync(Entity entity) {
        if (entity instanceof ServerPlayer player) {
            // Counts are recomputed on each call and sent only to the player they were computed
            // for.
            RozetsuSummonAvailability availability = RozetsuSummonControl.resolveLiveAvailability(player);
            ServerPlayTransport.sendToPlayer(player, new JjaRozetsuSummonAvailabilityMessage(player.m_20148_(),
                    availability.normalAvailableCount(), availability.vesselAvailable()));
        }
    }
}
