/*
 * Carries one owner's open barrier domain visual state from server to client and passes it
 * unchanged to OpenBarrierDomainVisualClientState.apply. Fields are written and read in a fixed
 * order: owner UUID, active flag, center x, y and z, effective radius, color as a variable-length
 * int, then power. A message with active false or a radius at or below zero clears that owner's
 * cached state instead of storing it.
 */
package com.miravio.jja.feature.jja.domain.de.network;

import com.miravio.jja.feature.jja.domain.de.client.OpenBarrierDomainVisualClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaOpenBarrierDomainVisualStateMessage {
    private final UUID ownerId;
    private final boolean active;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    /**
     * Radius of the sphere inside which the client tints sky and fog; zero or less means remove.
     */
    private final double effectiveRadius;
    private final int ceColor;
    private final double domainPower;

    public JjaOpenBarrierDomainVisualStateMessage(
            UUID ownerId,
            boolean active,
            double centerX,
            double centerY,
            double centerZ,
            double effectiveRadius,
            int ceColor,
            double domainPower
    ) {
        this.ownerId = ownerId;
        this.active = active;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.effectiveRadius = effectiveRadius;
        this.ceColor = ceColor;
        this.domainPower = domainPower;
    }

    public JjaOpenBarrierDomainVisualStateMessage(FriendlyByteBuf buffer) {
        // Must mirror encode exactly; a field added on one side has to be added at the same
        // position on the other.
        this.ownerId = buffer.m_130259_();
        this.active = buffer.readBoolean();
        this.centerX = buffer.readDouble();
        this.centerY = buffer.readDouble();
        this.centerZ = buffer.readDouble();
        this.effectiveRadius = buffer.readDouble();
        this.ceColor = buffer.m_130242_();
        this.domainPower = buffer.readDouble();
    }

    public static void encode(JjaOpenBarrierDomainVisualStateMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.ownerId);
        buffer.writeBoolean(message.active);
        buffer.writeDouble(message.centerX);
        buffer.writeDouble(message.centerY);
        buffer.writeDouble(message.centerZ);
        buffer.writeDouble(message.effectiveRadius);
        buffer.m_130130_(message.ceColor);
        buffer.writeDouble(message.domainPower);
    }

    public static void handle(JjaOpenBarrierDomainVisualStateMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        // Repeated messages for the same owner refresh the client entry's timestamp, keeping it
        // inside the 40-tick freshness window.
        JjaPacketHandlers.handleClient(contextSupplier, () -> OpenBarrierDomainVisualClientState.apply(
                message.ownerId,
                message.active,
                message.centerX,
                message.centerY,
                message.centerZ,
                message.effectiveRadius,
                message.ceColor,
                message.domainPower
        ));
    }
}
