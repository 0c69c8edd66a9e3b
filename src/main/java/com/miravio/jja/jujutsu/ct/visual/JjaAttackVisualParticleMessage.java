package com.miravio.jja.jujutsu.ct.visual;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Tells tracking clients to show an attack visual (strike or slash) as a short-lived client-side
 * entity instead of the server entity.
 */
public record JjaAttackVisualParticleMessage(
        AttackVisualParticleKind kind,
        double x,
        double y,
        double z,
        float yaw,
        float pitch,
        double size,
        String texture,
        String animation,
        int lifetimeTicks
) {
    private static final int MAX_STRING_LENGTH = 256;

    /**
     * Null strings become empty and the lifetime is at least one tick.
     */
    public JjaAttackVisualParticleMessage {
        kind = Objects.requireNonNull(kind, "kind");
        texture = texture == null ? "" : texture;
        animation = animation == null ? "" : animation;
        lifetimeTicks = Math.max(1, lifetimeTicks);
    }

    /**
     * Reads in exactly the order encode writes.
     */
    public JjaAttackVisualParticleMessage(FriendlyByteBuf buffer) {
        this(AttackVisualParticleKind.values()[buffer.m_130242_()],
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readFloat(),
                buffer.readFloat(),
                buffer.readDouble(),
                buffer.m_130136_(MAX_STRING_LENGTH),
                buffer.m_130136_(MAX_STRING_LENGTH),
                buffer.m_130242_());
    }

    public static void encode(JjaAttackVisualParticleMessage message, FriendlyByteBuf buffer) {
        buffer.m_130130_(message.kind.ordinal());
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        buffer.writeFloat(message.yaw);
        buffer.writeFloat(message.pitch);
        buffer.writeDouble(message.size);
        buffer.m_130072_(message.texture, MAX_STRING_LENGTH);
        buffer.m_130072_(message.animation, MAX_STRING_LENGTH);
        buffer.m_130130_(message.lifetimeTicks);
    }
}
