package com.miravio.jja.jujutsu.revival;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C: the assist HUD of a player holding a revive on targetId.
 */
public record JjaReviveAssistHudMessage(boolean active, int remainingTicks, UUID targetId) {
    public JjaReviveAssistHudMessage {
        Objects.requireNonNull(targetId, "targetId");
    }

    public JjaReviveAssistHudMessage(FriendlyByteBuf buf) {
        // Field order must match encode.
        this(buf.readBoolean(), buf.readInt(), buf.m_130259_());
    }

    public static void encode(JjaReviveAssistHudMessage msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeInt(msg.remainingTicks);
        buf.m_130077_(msg.targetId);
    }
}
