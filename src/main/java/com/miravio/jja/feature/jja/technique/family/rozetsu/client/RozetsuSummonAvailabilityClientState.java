/*
 * Client-side cache of the last Rozetsu summon availability received, tied to one player UUID and
 * stamped with the client's game time. apply overwrites this single snapshot. The query methods
 * return it only while hasSnapshot holds for the asking player, and otherwise return the caller's
 * fallback.
 */
package com.miravio.jja.feature.jja.technique.family.rozetsu.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RozetsuSummonAvailabilityClientState {
    /**
     * Once the server stops syncing, for example when the technique is no longer active, the
     * snapshot lapses after 40 ticks and callers get their fallback.
     */
    private static final long MAX_SNAPSHOT_AGE_TICKS = 40L;

    @Nullable
    private static UUID syncedPlayerId;
    private static long syncedGameTime = Long.MIN_VALUE;
    private static int normalAvailableCount;
    private static boolean vesselAvailable;

    private RozetsuSummonAvailabilityClientState() {
    }

    public static void apply(UUID playerId, int syncedNormalAvailableCount, boolean syncedVesselAvailable) {
        syncedPlayerId = playerId;
        Level level = Minecraft.m_91087_().f_91073_;
        // With no level the stamp is Long.MIN_VALUE. Current time minus that overflows to a
        // negative age, so hasSnapshot rejects such a snapshot.
        syncedGameTime = level == null ? Long.MIN_VALUE : level.m_46467_();
        normalAvailableCount = Math.max(syncedNormalAvailableCount, 0);
        vesselAvailable = syncedVesselAvailable;
    }

    public static boolean canSpawnNormal(Player player, boolean fallback) {
        return hasSnapshot(player) ? normalAvailableCount > 0 : fallback;
    }

    public static int normalAvailableCount(Player player, int fallback) {
        // The fallback is clamped like synced counts, so -1 is returned as 0.
        return hasSnapshot(player) ? normalAvailableCount : Math.max(fallback, 0);
    }

    public static boolean canSpawnVessel(Player player, boolean fallback) {
        return hasSnapshot(player) ? vesselAvailable : fallback;
    }

    public static boolean hasSnapshot(Player player) {
        if (player == null || syncedPlayerId == null || !syncedPlayerId.equals(player.m_20148_())) {
            return false;
        }
        // An age below zero is rejected, and so is one above 40. With a stamp at 1000, game times
        // 1000 to 1040 pass and 1041 fails.
        long snapshotAge = player.m_9236_().m_46467_() - syncedGameTime;
        return snapshotAge >= 0L && snapshotAge <= MAX_SNAPSHOT_AGE_TICKS;
    }
}
