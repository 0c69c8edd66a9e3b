/*
 * Plays the "death" downed animation through JjcReviveAnimationSync, both to the player who is
 * waiting for a revive and to the players tracking them. start and syncTrackingState send with
 * override true, while the periodic refresh and sendTrackingState for a single viewer send with
 * override false. sendToTrackingAndSelf is the shared path, and it returns early when m_5776_
 * reports true.
 */
package com.miravio.jja.jujutsu.revival;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

final class ReviveWaitingAnimationService {
    private static final String DOWNED_ANIMATION = "death";
    private static final int REFRESH_INTERVAL_TICKS = 20;

    private ReviveWaitingAnimationService() {
    }

    static void start(ServerPlayer player) {
        sendToTrackingAndSelf(player, true);
    }

    static void refresh(ServerPlayer player) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        // Resends only on ticks where f_19797_ is a multiple of 20, such as 0, 20 and 40, rather
        // than on every call.
        if (player.f_19797_ % REFRESH_INTERVAL_TICKS == 0) {
            sendToTrackingAndSelf(player, false);
        }
    }

    static void syncTrackingState(@Nullable ServerPlayer player) {
        if (player == null || !ReviveFlowService.isWaiting(player)) {
            return;
        }
        sendToTrackingAndSelf(player, true);
    }

    static void sendTrackingState(@Nullable ServerPlayer viewer, @Nullable Entity target) {
        // The pattern match rejects null and non-player targets, and it binds the ServerPlayer
        // that the waiting check below needs.
        if (viewer == null || !(target instanceof ServerPlayer player)) {
            return;
        }
        if (!ReviveFlowService.isWaiting(player)) {
            return;
        }
        sendToViewer(viewer, player, false);
    }

    private static void sendToTrackingAndSelf(@Nullable ServerPlayer player, boolean override) {
        if (player == null || player.m_9236_().m_5776_()) {
            return;
        }
        sendToViewer(player, player, override);
        JjcReviveAnimationSync.sendTracking(player, DOWNED_ANIMATION, override);
    }

    private static void sendToViewer(ServerPlayer viewer, ServerPlayer target, boolean override) {
        JjcReviveAnimationSync.sendViewer(viewer, target, DOWNED_ANIMATION, override);
    }
}
