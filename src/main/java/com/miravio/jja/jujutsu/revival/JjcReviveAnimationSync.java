/*
 * Static holder that forwards revival animation sends to one installed port; install must run
 * before either send method, or the send throws NullPointerException with a not-installed message.
 */
package com.miravio.jja.jujutsu.revival;

import java.util.Objects;

import net.minecraft.server.level.ServerPlayer;

public final class JjcReviveAnimationSync {
    /**
     * Volatile so a port installed on one thread is seen by sends on another; a later install
     * replaces the earlier port.
     */
    private static volatile JjcReviveAnimationPort port;

    private JjcReviveAnimationSync() {
    }

    public static void install(JjcReviveAnimationPort animationPort) {
        port = Objects.requireNonNull(animationPort, "animationPort");
    }

    static void sendTracking(ServerPlayer player, String animationId, boolean withPlayer) {
        Objects.requireNonNull(port, "JJC animation port has not been installed").sendTracking(player, animationId, withPlayer);
    }

    static void sendViewer(ServerPlayer receiver, ServerPlayer trackedPlayer, String animationId, boolean withPlayer) {
        Objects.requireNonNull(port, "JJC animation port has not been installed")
                .sendViewer(receiver, trackedPlayer, animationId, withPlayer);
    }
}
