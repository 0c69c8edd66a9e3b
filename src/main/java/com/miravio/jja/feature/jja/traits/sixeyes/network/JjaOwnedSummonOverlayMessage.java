/*
 * Carries an owned-summon overlay update to the client: a flag and, only when the flag is set, an
 * entity id plus remaining and maximum fade ticks. encode and the buffer constructor must use the
 * same sequence, with the boolean first and the three ints only when active. On the client, handle
 * either clears the Six Eyes overlay target or applies the summon with its fade values.
 */
package com.miravio.jja.feature.jja.traits.sixeyes.network;

import com.miravio.jja.feature.jja.traits.sixeyes.SixEyesOverlayService;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaOwnedSummonOverlayMessage {
    private final boolean active;
    private final int entityId;
    private final int fadeTicksRemaining;
    private final int fadeTicksMaximum;

    public JjaOwnedSummonOverlayMessage(boolean active, int entityId, int fadeTicksRemaining, int fadeTicksMaximum) {
        this.active = active;
        this.entityId = entityId;
        this.fadeTicksRemaining = fadeTicksRemaining;
        this.fadeTicksMaximum = fadeTicksMaximum;
    }

    public JjaOwnedSummonOverlayMessage(FriendlyByteBuf buffer) {
        this.active = buffer.readBoolean();
        // Inactive messages carry nothing after the flag, so the fields take the same -1, 0, 0
        // defaults that clear() uses.
        if (!this.active) {
            this.entityId = -1;
            this.fadeTicksRemaining = 0;
            this.fadeTicksMaximum = 0;
            return;
        }

        // Read order must mirror encode: entity id, remaining ticks, maximum ticks.
        this.entityId = buffer.m_130242_();
        this.fadeTicksRemaining = buffer.m_130242_();
        this.fadeTicksMaximum = buffer.m_130242_();
    }

    public boolean active() {
        return this.active;
    }

    public int entityId() {
        return this.entityId;
    }

    public int fadeTicksRemaining() {
        return this.fadeTicksRemaining;
    }

    public int fadeTicksMaximum() {
        return this.fadeTicksMaximum;
    }

    public static JjaOwnedSummonOverlayMessage active(int entityId, int fadeTicksRemaining, int fadeTicksMaximum) {
        return new JjaOwnedSummonOverlayMessage(true, entityId, fadeTicksRemaining, fadeTicksMaximum);
    }

    public static JjaOwnedSummonOverlayMessage clear() {
        return new JjaOwnedSummonOverlayMessage(false, -1, 0, 0);
    }

    public static void encode(JjaOwnedSummonOverlayMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
        if (!message.active) {
            return;
        }

        buffer.m_130130_(message.entityId);
        buffer.m_130130_(message.fadeTicksRemaining);
        buffer.m_130130_(message.fadeTicksMaximum);
    }

    public static void handle(JjaOwnedSummonOverlayMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        // The overlay change is deferred to JjaPacketHandlers.handleClient, which receives the
        // context supplier.
        JjaPacketHandlers.handleClient(contextSupplier, () -> {
            if (!message.active) {
                SixEyesOverlayService.clearOwnedSummonTarget();
                return;
            }

            SixEyesOverlayService.applyOwnedSummonTarget(
                    message.entityId,
                    message.fadeTicksRemaining,
                    message.fadeTicksMaximum
            );
        });
    }
}
