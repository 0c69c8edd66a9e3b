package com.miravio.jja.jujutsu.revival;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaReviveHoldMessage(UUID targetId, boolean holding) {
    /**
     * @param targetId UUID of the player whose hold state should be updated
     * @param holding  whether the revive hold is active
     */
    public JjaReviveHoldMessage(UUID targetId, boolean holding) {
        // Rejects a null target, so every message, whether decoded or built, has one.
        this.targetId = Objects.requireNonNull(targetId, "targetId");
        this.holding = holding;
    }

    public JjaReviveHoldMessage(FriendlyByteBuf buf) {
        // Field order must match encode: target, then holding flag.
        this(buf.m_130259_(), buf.readBoolean());
    }

    public static void encode(JjaReviveHoldMessage msg, FriendlyByteBuf buf) {
        buf.m_130077_(msg.targetId);
        buf.writeBoolean(msg.holding);
    }
}
