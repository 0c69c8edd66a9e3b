/*
 * Network message carrying the brain destruction hold state as one boolean, read by the buffer
 * constructor in the order encode writes it.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.network.FriendlyByteBuf;

public record JjaBrainDestructionHoldStateMessage(boolean holding) {
    public JjaBrainDestructionHoldStateMessage(FriendlyByteBuf buffer) {
        this(buffer.readBoolean());
    }

    public static void encode(JjaBrainDestructionHoldStateMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.holding);
    }
}
