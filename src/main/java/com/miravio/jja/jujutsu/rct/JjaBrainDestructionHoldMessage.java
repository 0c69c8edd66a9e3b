/*
 * Network message with one holding flag; the buffer constructor reads back exactly the single
 * boolean that encode writes.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.network.FriendlyByteBuf;

public record JjaBrainDestructionHoldMessage(boolean holding) {
    public JjaBrainDestructionHoldMessage(FriendlyByteBuf buf) {
        this(buf.readBoolean());
    }

    public static void encode(JjaBrainDestructionHoldMessage message, FriendlyByteBuf buf) {
        buf.writeBoolean(message.holding);
    }
}
