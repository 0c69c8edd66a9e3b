/*
 * Carries an entity id, an animation name and two mirror flags across the network. The buffer
 * constructor reads the fields in the same order that encode writes them, so the two must change
 * together.
 */
package com.miravio.jja.jujutsu.ct.activation;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

public record JjaPhysicalAttackAnimationMirrorMessage(
        int entityId,
        String animationName,
        boolean mirrored,
        boolean mirrorToLeft
) {
    public JjaPhysicalAttackAnimationMirrorMessage {
        // A null name becomes an empty string, so encode never has to write null.
        animationName = Objects.requireNonNullElse(animationName, "");
    }

    public JjaPhysicalAttackAnimationMirrorMessage(FriendlyByteBuf buffer) {
        this(
                buffer.m_130242_(),
                buffer.m_130136_(128),
                buffer.readBoolean(),
                buffer.readBoolean()
        );
    }

    public static void encode(JjaPhysicalAttackAnimationMirrorMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.entityId);
        // The 128 limit here matches the one the buffer constructor uses when it reads the name
        // back.
        buffer.m_130072_(message.animationName, 128);
        buffer.writeBoolean(message.mirrored);
        buffer.writeBoolean(message.mirrorToLeft);
    }
}
