package com.miravio.jja.jujutsu.revival;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C: the receiving player's own revive wait. specialStage is a JjaReviveSpecialStage id.
 */
public record JjaReviveStateMessage(boolean waiting, int remainingTicks, int remainingRevives, int specialStage) {
    public JjaReviveStateMessage(FriendlyByteBuf buf) {
        // Field order must match encode.
        this(buf.readBoolean(), buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void encode(JjaReviveStateMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.waiting);
        buf.writeInt(msg.remainingTicks);
        buf.writeInt(msg.remainingRevives);
        buf.writeInt(msg.specialStage);
    }
}
