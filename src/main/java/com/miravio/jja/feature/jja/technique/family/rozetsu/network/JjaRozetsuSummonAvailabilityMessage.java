/*
 * Network message carrying a player's UUID, their count of available normal summons and whether
 * the vessel summon is available. handle passes these to
 * RozetsuSummonAvailabilityClientState.apply. encode writes UUID, then count, then boolean, and
 * the buffer constructor must read them back in that same order.
 */
package com.miravio.jja.feature.jja.technique.family.rozetsu.network;

import com.miravio.jja.feature.jja.technique.family.rozetsu.client.RozetsuSummonAvailabilityClientState;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaRozetsuSummonAvailabilityMessage {
    private final UUID playerId;
    private final int normalAvailableCount;
    private final boolean vesselAvailable;

    public JjaRozetsuSummonAvailabilityMessage(UUID playerId, int normalAvailableCount, boolean vesselAvailable) {
        this.playerId = playerId;
        // Counts are clamped to zero here, again on encode and again on decode, so a count of -2
        // reaches the client as 0.
        this.normalAvailableCount = Math.max(normalAvailableCount, 0);
        this.vesselAvailable = vesselAvailable;
    }

    public JjaRozetsuSummonAvailabilityMessage(FriendlyByteBuf buffer) {
        // The UUID lets the client tell whose snapshot this is, because hasSnapshot compares it
        // with the querying player's UUID.
        this.playerId = buffer.m_130259_();
        this.normalAvailableCount = Math.max(buffer.m_130242_(), 0);
        this.vesselAvailable = buffer.readBoolean();
    }

    public static void encode(JjaRozetsuSummonAvailabilityMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.playerId);
        buffer.m_130130_(Math.max(message.normalAvailableCount, 0));
        buffer.writeBoolean(message.vesselAvailable);
    }

    public static void handle(JjaRozetsuSummonAvailabilityMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleClient(contextSupplier, () -> RozetsuSummonAvailabilityClientState.apply(
                message.playerId,
                message.normalAvailableCount,
                message.vesselAvailable));
    }
}
