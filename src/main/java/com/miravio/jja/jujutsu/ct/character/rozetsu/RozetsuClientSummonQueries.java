/*
 * Static facade that forwards each summon query to whichever Snapshot is installed, starting with
 * EMPTY. Callers pass a fallback that EMPTY returns unchanged, with counts clamped at zero, so
 * answers stay defined before any synced data arrives.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu;

import java.util.Objects;

import net.minecraft.world.entity.player.Player;

/**
 * Provides synced summon facts through an installable client snapshot.
 */
public final class RozetsuClientSummonQueries {
    /**
     * Volatile so a snapshot installed on one thread is seen by readers on others; install rejects
     * null, so this is never null.
     */
    private static volatile Snapshot snapshot = Snapshot.EMPTY;

    private RozetsuClientSummonQueries() {}

    public static void install(Snapshot clientSnapshot) {
        snapshot = Objects.requireNonNull(clientSnapshot, "clientSnapshot");
    }

    public static boolean hasSnapshot(Player player) {
        return snapshot.hasSnapshot(player);
    }

    public static boolean canSpawnNormal(Player player, boolean fallback) {
        return snapshot.canSpawnNormal(player, fallback);
    }

    public static int normalAvailableCount(Player player, int fallback) {
        return snapshot.normalAvailableCount(player, fallback);
    }

    public static boolean canSpawnVessel(Player player, boolean fallback) {
        return snapshot.canSpawnVessel(player, fallback);
    }

    public interface Snapshot {
        Snapshot EMPTY = new Snapshot() {
            @Override
            public boolean hasSnapshot(Player player) {
                // Reports no data, so callers can tell fallback answers from synced ones.
                return false;
            }

            @Override
            public boolean canSpawnNormal(Player player, boolean fallback) {
                return fallback;
            }

            @Override
            public int normalAvailableCount(Player player, int fallback) {
                // A negative fallback becomes 0, e.g. -2 gives 0, matching the clamp in
                // RozetsuSummonAvailability.
                return Math.max(fallback, 0);
            }

            @Override
            public boolean canSpawnVessel(Player player, boolean fallback) {
                return fallback;
            }
        };

        boolean hasSnapshot(Player player);

        boolean canSpawnNormal(Player player, boolean fallback);

        int normalAvailableCount(Player player, int fallback);

        boolean canSpawnVessel(Player player, boolean fallback);
    }
}
