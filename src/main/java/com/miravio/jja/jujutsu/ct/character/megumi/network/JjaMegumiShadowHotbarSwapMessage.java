/*
 * Message carrying the requested hotbar slot as a single int. encode and the buffer constructor
 * must use matching write and read calls.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.network;

import net.minecraft.network.FriendlyByteBuf;

public record JjaMegumiShadowHotbarSwapMessage(int hotbarSlot) {

    public JjaMegumiShadowHotbarSwapMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130242_());
    }

    public static void encode(JjaMegumiShadowHotbarSwapMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.hotbarSlot);
    }
}
