/*
 * Turns a received hold message into a hold-service call, passing the sender with the message's
 * target and hold flag.
 */
package com.miravio.jja.jujutsu.revival;

import net.minecraft.server.level.ServerPlayer;

/**
 * Network handlers for revival packets.
 */
public final class RevivalPacketHandler {

    private RevivalPacketHandler() {
    }

    public static void handleHold(ServerPlayer sender, JjaReviveHoldMessage msg) {
        ReviveHoldService.handleHoldMessage(sender, msg.targetId(), msg.holding());
    }
}
