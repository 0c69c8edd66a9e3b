/*
 * Keeps the client's latest server snapshot of one player's normal summon count and vessel
 * availability, and answers queries from it. apply stores the values together with the client
 * world's game time. Each query first asks hasSnapshot, which accepts the snapshot only for the
 * same player UUID and only within MAX_SNAPSHOT_AGE_TICKS of that time; otherwise the caller's
 * fallback is returned. All state is static and shared by every caller on the client.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu.client;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class RozetsuSummonAvailabilityClientState {
    private static final long MAX_SNAPSHOT_AGE_TICKS = 40L;

    private static @Nullable UUID syncedPlayerId;
    /**
     * Long.MIN_VALUE means no recorded time: for any non-negative game time, the subtraction in
     * hasSnapshot wraps to a negative age, so the snapshot is rejected.
     */
    private static long syncedGameTime = Long.MIN_VALUE;
    private static int normalAvailableCount;
    private static boolean vesselAvailable;

    private RozetsuSummonAvailabilityClientState() {
    }

    public static void apply(UUID playerId, int syncedNormalAvailableCount, boolean syncedVesselAvailable) {
        syncedPlayerId = playerId;
        Level level = Minecraft.m_91087_().f_91073_;
        syncedGameTime = level != null ? level.m_46467_() : Long.MIN_VALUE;
        // Negative synced counts are stored as 0, so canSpawnNormal never sees a negative count.
        normalAvailableCount = Math.max(syncedNormalAvailableCount, 0);
        vesselAvailable = syncedVesselAvailable;
    }

    public static boolean canSpawnNormal(Player player, boolean fallback) {
        return hasSnapshot(player) ? normalAvailableCount > 0 : fallback;
    }

    public static int normalAvailableCount(Player player, int fallback) {
        // The fallback is clamped as well, so this method never returns a negative count.
        return hasSnapshot(player) ? normalAvailableCount : Math.max(fallback, 0);
    }

    public static boolean canSpawnVessel(Player player, boolean fallback) {
        return hasSnapshot(player) ? vesselAvailable : fallback;
    }

    public static boolean hasSnapshot(Player player) {
        if (player == null || syncedPlayerId == null || !syncedPlayerId.equals(player.m_20148_())) {
            return false;
        }
        // Example: synced at 1000, current time 1040 gives age 40 and is accepted, while 1041 is
        // rejected; a clock reading earlier than the recorded time gives a negative age and is
        // also rejected.
        long snapshotAge = player.m_9236_().m_46467_() - syncedGameTime;
        return snapshotAge >= 0L && snapshotAge <= MAX_SNAPSHOT_AGE_TICKS;
    }
}
