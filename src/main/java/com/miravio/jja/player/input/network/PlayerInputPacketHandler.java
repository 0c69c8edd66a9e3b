/*
 * Applies a received hold message to the server's PlayerInputState for the sending player.
 */
package com.miravio.jja.player.input.network;

import com.miravio.jja.player.input.JjaPlayerInputKey;
import com.miravio.jja.player.input.PlayerInputState;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerInputPacketHandler {
    private PlayerInputPacketHandler() {}

    public static void handle(ServerPlayer player, JjaPlayerInputHoldMessage message) {
        JjaPlayerInputKey key = JjaPlayerInputKey.fromId(message.keyId());
        // Ids that match no constant are dropped without touching state.
        if (key != null) {
            PlayerInputState.setHeld(player, key, message.held());
        }
    }
}
