/*
 * Network record holding a sphere, as center coordinates and radius, plus a duration in ticks, for
 * a domain barrier pass window.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

public record JjaDomainBarrierPassWindowMessage(double x, double y, double z, double radius, int durationTicks) {

    public JjaDomainBarrierPassWindowMessage(Vec3 center, double radius, int durationTicks) {
        this(center.f_82479_, center.f_82480_, center.f_82481_, radius, durationTicks);
    }

    public JjaDomainBarrierPassWindowMessage(FriendlyByteBuf buffer) {
        // Reads in encode order: x, y, z and radius as doubles, then the duration as a
        // variable-length int.
        this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.m_130242_());
    }

    public static void encode(JjaDomainBarrierPassWindowMessage message, FriendlyByteBuf buffer) {
        buffer.writeDouble(message.x);
        buffer.writeDouble(message.y);
        buffer.writeDouble(message.z);
        buffer.writeDouble(message.radius);
        buffer.m_130130_(message.durationTicks);
    }
}
