/*
 * Carries a particle id and a spawn position as one network message. The buffer constructor reads
 * fields in the same order that encode writes them (id, then x, y, z), so the two must change
 * together.
 */
package com.miravio.jja.jujutsu.trait.sixeyes;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public record JjaSukunaTargetedParticleMarkerMessage(ResourceLocation particleId, double x, double y, double z) {
    public JjaSukunaTargetedParticleMarkerMessage(ResourceLocation particleId, double x, double y, double z) {
        // A null id fails at construction, so encode never has to handle a missing id.
        this.particleId = Objects.requireNonNull(particleId, "particleId");
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public JjaSukunaTargetedParticleMarkerMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130281_(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public static void encode(JjaSukunaTargetedParticleMarkerMessage message, FriendlyByteBuf buffer) {
        buffer.m_130085_(message.particleId);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
    }
}
