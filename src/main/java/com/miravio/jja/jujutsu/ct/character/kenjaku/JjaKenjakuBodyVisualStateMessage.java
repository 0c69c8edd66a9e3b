/*
 * Network message that carries one entity's visual disguise state. The buffer constructor reads
 * the UUID, the active flag and the two strings in the same order that encode writes them, so the
 * two must change together.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaKenjakuBodyVisualStateMessage(
        UUID entityId,
        boolean active,
        String textureResource,
        String modelKind) {
    /**
     * A null entity id fails here with NullPointerException. Null texture or model strings become
     * empty strings, so encode never writes null.
     */
    public JjaKenjakuBodyVisualStateMessage {
        entityId = Objects.requireNonNull(entityId);
        textureResource = textureResource == null ? "" : textureResource;
        modelKind = modelKind == null ? "" : modelKind;
    }

    public JjaKenjakuBodyVisualStateMessage(FriendlyByteBuf buf) {
        this(
                buf.m_130259_(), buf.readBoolean(), buf.m_130277_(), buf.m_130277_());
    }

    public static void encode(JjaKenjakuBodyVisualStateMessage message, FriendlyByteBuf buf) {
        buf.m_130077_(Objects.requireNonNull(message.entityId));
        buf.writeBoolean(message.active);
        buf.m_130070_(message.textureResource);
        buf.m_130070_(message.modelKind);
    }
}
