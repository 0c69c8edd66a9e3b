/*
 * Carries a client request to start or stop holding a manual domain radius change in one
 * direction. The direction travels as its enum ordinal. The server handler maps it back and passes
 * the holding flag for the sending player to DomainExpansionRadiusRuntime.
 */
package com.miravio.jja.feature.jja.domain.de.network;

import com.miravio.jja.feature.jja.domain.de.DomainExpansionRadiusRuntime;
import com.miravio.jja.network.JjaPacketHandlers;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public final class JjaDomainRadiusHoldMessage {
    private final int direction;
    private final boolean holding;

    public JjaDomainRadiusHoldMessage(DomainExpansionRadiusRuntime.Direction direction, boolean holding) {
        // Stored as an ordinal, so reordering the Direction constants changes what a sent value
        // means.
        this.direction = direction.ordinal();
        this.holding = holding;
    }

    public JjaDomainRadiusHoldMessage(FriendlyByteBuf buffer) {
        // Read order must match encode: direction int, then holding flag.
        this.direction = buffer.readInt();
        this.holding = buffer.readBoolean();
    }

    public static void encode(JjaDomainRadiusHoldMessage message, FriendlyByteBuf buffer) {
        buffer.writeInt(message.direction);
        buffer.writeBoolean(message.holding);
    }

    public static void handle(JjaDomainRadiusHoldMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
        JjaPacketHandlers.handleServer(contextSupplier, player -> {
            DomainExpansionRadiusRuntime.Direction direction = DomainExpansionRadiusRuntime.Direction.fromOrdinal(message.direction);
            // An ordinal that fromOrdinal cannot map gives null, and the request is dropped
            // instead of applied.
            if (direction == null) {
                return;
            }
            DomainExpansionRadiusRuntime.setManualRadiusHolding(player, direction, message.holding);
        });
    }
}
