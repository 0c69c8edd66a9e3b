/*
 * Carries a player's UUID, that player's count of available normal summons and a vessel flag
 * between the sides. The compact constructor rejects a null UUID and clamps the count to zero or
 * more. The buffer constructor and encode handle the fields in one order: UUID, count, flag.
 */
package com.miravio.jja.jujutsu.ct.character.rozetsu.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaRozetsuSummonAvailabilityMessage(UUID playerId, int normalAvailableCount, boolean vesselAvailable) {
    public JjaRozetsuSummonAvailabilityMessage {
        Objects.requireNonNull(playerId, "playerId");
        normalAvailableCount = Math.max(normalAvailableCount, 0);
    }

    public JjaRozetsuSummonAvailabilityMessage(FriendlyByteBuf buffer) {
        this(buffer.m_130259_(), Math.max(buffer.m_130242_(), 0), buffer.readBoolean());
    }

    public static void encode(JjaRozetsuSummonAvailabilityMessage message, FriendlyByteBuf buffer) {
        buffer.m_130077_(message.playerId);
        buffer.m_130130_(Math.max(message.normalAvailableCount, 0));
        buffer.writeBoolean(message.vesselAvailable);
    }
}
