package com.miravio.jja.feature.jja.domain.de.network;

import com.miravio.jja.feature.jja.domain.de.DomainBarrierPassThroughService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Carries a center, radius and tick duration that the client turns into a pass-through window.
 */
public final class JjaDomainBarrierPassWindowMessage {
    private final double x;
    private final double y;
    private final double z;
    private final double radius;
    private final int durationTicks;

    /**
     * The center is split into three doubles so it can be written as plain doubles.
     */
    public JjaDomainBarrierPassWindowMessage(Vec3 center, double radius, int durationTicks) {
        this.x = center.f_82479_;
        this.y = center.f_82480_;
        this.z = center.f_82481_;
        this.radius = radius;
        this.durationTicks = durationTicks;
    }

    public JjaDomainBarrierPassWindowMessage(FriendlyByteBuf buffer) {
        // Read order x, y, z, radius, duration must mirror encode.
        this.x = buffer.readDouble();
        this.y = buffer.readDouble();
        this.z = buffer.readDouble();
        this.radius = buffer.readDouble();
        this.durationTicks = buffer.m_130242_();
    }

    public static void encode(JjaDomainBarrierPassWindowMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        buffer.writeDouble(message.radius);
        // Duration is a varint, so small values take one byte and negative values take five.
        buffer.m_130130_(message.durationTicks);
    }

    public static void handle(JjaDomainBarrierPassWindowMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(
                contextSupplier,
                () -> DomainBarrierPassThroughService.clientAddWindow(
                        new Vec3(message.x, message.y, message.z),
                        message.radius,
                        message.durationTicks
                )
        );
    }
}
