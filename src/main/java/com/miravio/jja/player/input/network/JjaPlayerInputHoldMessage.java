/*
 * Network message carrying one key id and its held flag from client to server.
 */
package com.miravio.jja.player.input.network;

import com.miravio.jja.player.input.JjaPlayerInputKey;

import net.minecraft.network.FriendlyByteBuf;

public record JjaPlayerInputHoldMessage(int keyId, boolean held) {
    public JjaPlayerInputHoldMessage(JjaPlayerInputKey key, boolean held) {
        // A null key becomes -1, which fromId maps to no key.
        this(key == null ? -1 : key.id(), held);
    }

    /**
     * Reads the fields in the same order encode writes them, so the two must change together.
     */
    public JjaPlayerInputHoldMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_(), buffer.readBoolean());
    }

    public static void encode(JjaPlayerInputHoldMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.keyId);
        buffer.writeBoolean(message.held);
    }
}
