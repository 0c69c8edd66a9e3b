package com.miravio.jja.jujutsu.revival;

import com.miravio.jja.jujutsu.body.BodyRevivalSupport;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Body-health lifecycle for the revive runtime.
 */
final class ReviveBodyHealthService {
    private ReviveBodyHealthService() {
    }

    /**
     * Suspends the body death projection when the player enters the waiting state.
     */
    static void enterWaiting(@Nullable ServerPlayer player) {
        // A null player is skipped here and in completeRevive, so callers need not check.
        if (player != null) {
            BodyRevivalSupport.suspendDeathProjection(player);
        }
    }

    /**
     * Restores body parts at zero when the revive succeeds.
     */
    static void completeRevive(@Nullable ServerPlayer player) {
        if (player != null) {
            BodyRevivalSupport.restoreZeroParts(player);
        }
    }

    /**
     * These queries forward null unchecked, unlike enterWaiting and completeRevive.
     */
    static boolean isActive(@Nullable ServerPlayer player) {
        return BodyRevivalSupport.isActive(player);
    }

    static boolean isRecovered(@Nullable ServerPlayer player) {
        return BodyRevivalSupport.isRecovered(player);
    }
}
