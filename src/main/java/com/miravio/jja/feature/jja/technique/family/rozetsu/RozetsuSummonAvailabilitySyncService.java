/*
 * Pushes a server player's live Rozetsu summon availability to that player's client. tick sends
 * only for server players whose active curse technique is CURSE_TECHNIQUE_ID, and only every tenth
 * tick. sync has none of these checks, so calling it directly sends at once; it packs
 * RozetsuSummonService.resolveLiveAvailability into a JjaRozetsuSummonAvailabilityMessage.
 */
package com.miravio.jja.feature.jja.technique.family.rozetsu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.rozetsu.network.JjaRozetsuSummonAvailabilityMessage;
import com.miravio.jja.network.JjaPacketSenders;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class RozetsuSummonAvailabilitySyncService {
    private static final int SYNC_INTERVAL_TICKS = 10;

    private RozetsuSummonAvailabilitySyncService() {
    }

    public static void tick(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        // Sends only when f_19797_ is a multiple of 10, such as 0, 10 or 20. The client accepts a
        // snapshot for up to 40 ticks, so pushes this often keep it inside that window.
        if ((player.f_19797_ % SYNC_INTERVAL_TICKS) != 0) {
            return;
        }
        if (JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(player) != RozetsuTechniqueSelectionService.CURSE_TECHNIQUE_ID) {
            return;
        }
        sync(player);
    }

    public static void sync(Entity entity) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }
        RozetsuSummonService.SummonAvailability availability = RozetsuSummonService.resolveLiveAvailability(player);
        JjaPacketSenders.sendToPlayer(player, new JjaRozetsuSummonAvailabilityMessage(
                player.m_20148_(),
                availability.normalAvailableCount(),
                availability.vesselAvailable()));
    }
}
