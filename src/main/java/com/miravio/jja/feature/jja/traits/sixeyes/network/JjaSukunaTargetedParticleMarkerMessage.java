/*
 * Sends a particle id and position to the client, where handle records it as a Sukuna-targeted
 * marker in SixEyesCursePowerParticleRenderService. A curse power particle created there with the
 * same id and position within the marker's lifetime is then drawn through blocks regardless of Six
 * Eyes.
 */
package com.miravio.jja.feature.jja.traits.sixeyes.network;

import com.miravio.jja.feature.jja.traits.sixeyes.client.particle.SixEyesCursePowerParticleRenderService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkEvent;

public final class JjaSukunaTargetedParticleMarkerMessage {
    private final ResourceLocation particleId;
    private final double x;
    private final double y;
    private final double z;

    public JjaSukunaTargetedParticleMarkerMessage(ResourceLocation particleId, double x, double y, double z) {
        this.particleId = particleId;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public JjaSukunaTargetedParticleMarkerMessage(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so this reads id, x, y, z in the order encode
        // writes them.
        this(buffer.m_130281_(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble());
    }

    public ResourceLocation particleId() {
        return this.particleId;
    }

    public double x() {
        return this.x;
    }

    public double y() {
        return this.y;
    }

    public double z() {
        return this.z;
    }

    public static void encode(JjaSukunaTargetedParticleMarkerMessage message, FriendlyByteBuf buffer) {
        buffer.m_130085_(message.particleId);
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
    }

    public static void handle(JjaSukunaTargetedParticleMarkerMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        // markSukunaTargetedParticle itself discards ids that are not curse power, so no check is
        // needed here.
        JjaPacketHandlers.handleClient(contextSupplier, () -> SixEyesCursePowerParticleRenderService.markSukunaTargetedParticle(
                message.particleId,
                message.x,
                message.y,
                message.z
        ));
    }
}
