/*
 * Applies a client's hold message to the sending player by turning the ordinal into a Direction
 * and setting whether manual radius adjustment in that direction is held.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.server.level.ServerPlayer;

public final class DomainRadiusPacketHandler {

    private DomainRadiusPacketHandler() {
    }

    public static void handle(final ServerPlayer player, final JjaDomainRadiusHoldMessage message) {
        DomainExpansionRadiusRuntime.Direction direction =
            DomainExpansionRadiusRuntime.Direction.fromOrdinal(message.direction());
        // An ordinal that matches no direction yields null, and the message is then ignored.
        if (direction != null) {
            DomainExpansionRadiusRuntime.setManualRadiusHolding(player, direction, message.holding());
        }
    }
}
