/*
 * Picks one player level from the players on the server and stores it through JjcWorldProgress as
 * the strongest-player value. That level is the highest one, or the lowest when weakest-player
 * scaling is on in WorldSettings. refresh collects levels from players that have a JjcPlayerState
 * and can leave one player out by UUID. It then passes them to the package-visible overload, which
 * does the plain min/max work on any collection.
 */
package com.miravio.jja.jujutsu.progression.scaling;

import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.config.WorldSettings;
import com.miravio.jja.world.spawn.JjcWorldProgress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Resolves the strongest (or, when weakest-player scaling is enabled, the
 * weakest) online player level and stores it as the overworld's spawn-scaling
 * progress.
 */
public final class PlayerLevelSpawnScaling {
    private PlayerLevelSpawnScaling() {
    }

    public static void refresh(@Nullable MinecraftServer server) {
        refresh(server, null);
    }

    /**
     * A non-null excludedPlayerId leaves that player out even if they are still listed on the
     * server; null excludes nobody. A null server or a null level ends the call without writing,
     * so the earlier stored value stays.
     */
    public static void refresh(@Nullable MinecraftServer server, @Nullable UUID excludedPlayerId) {
        if (server == null) {
            return;
        }

        ServerLevel overworld = server.m_129783_();
        if (overworld == null) {
            return;
        }
        // The result is stored even when it is the 0.0 fallback, so with no eligible players the
        // stored progress drops to zero.
        double strongestPlayer = resolveScalingPlayer(server, excludedPlayerId, WorldSettings.weakestPlayerScalingEnabled());
        JjcWorldProgress.setStrongestPlayer(overworld, strongestPlayer);
    }

    /**
     * Starts from the infinity that any finite level beats and skips NaN and infinite entries. For
     * {3.0, NaN, 7.5} this gives 7.5 for strongest and 3.0 for weakest. If no entry is finite, it
     * returns 0.0 rather than the infinity seed.
     */
    static double resolveScalingPlayer(Collection<Double> playerLevels, boolean weakestPlayerScaling) {
        if (playerLevels == null || playerLevels.isEmpty()) {
            return 0.0;
        }

        double result = weakestPlayerScaling ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
        boolean found = false;
        for (double playerLevel : playerLevels) {
            if (!Double.isFinite(playerLevel)) {
                continue;
            }

            result = weakestPlayerScaling
                    ? Math.min(result, playerLevel)
                    : Math.max(result, playerLevel);
            found = true;
        }
        return found ? result : 0.0;
    }

    private static double resolveScalingPlayer(MinecraftServer server,
                                               @Nullable UUID excludedPlayerId,
                                               boolean weakestPlayerScaling) {
        List<Double> playerLevels = new ArrayList<>();

        // Players with no state record are skipped, not counted as level zero.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (excludedPlayerId != null && excludedPlayerId.equals(player.m_20148_())) {
                continue;
            }

            JjcPlayerState playerVariables = JjcPlayerStates.find(player);
            if (playerVariables != null) {
                playerLevels.add(playerVariables.PlayerLevel);
            }
        }

        return resolveScalingPlayer(playerLevels, weakestPlayerScaling);
    }
}
