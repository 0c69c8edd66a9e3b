/*
 * Port for sending a named animation of a player to its trackers or to one chosen receiver.
 */
package com.miravio.jja.jujutsu.revival;

import net.minecraft.server.level.ServerPlayer;

public interface JjcReviveAnimationPort {
    void sendTracking(ServerPlayer player, String animationId, boolean withPlayer);

    void sendViewer(ServerPlayer receiver, ServerPlayer trackedPlayer, String animationId, boolean withPlayer);
}
