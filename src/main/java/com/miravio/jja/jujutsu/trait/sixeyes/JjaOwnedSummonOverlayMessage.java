/*
 * Carries the owned-summon overlay state to a client: an active flag, a target entity id and two
 * fade tick counts. encode writes the boolean and then the three ints only when it is true. The
 * buffer constructor reads in that same order, so both sides must change together. An inactive
 * message decodes to id -1 and zero fade ticks, the same values clear() builds.
 */
package com.miravio.jja.jujutsu.trait.sixeyes;

import net.minecraft.network.FriendlyByteBuf;

public record JjaOwnedSummonOverlayMessage(boolean active, int entityId, int fadeTicksRemaining, int fadeTicksMaximum) {
    public JjaOwnedSummonOverlayMessage(FriendlyByteBuf buffer) {
        // The flag is read first and handed to the private overload, which decides whether the
        // three ints follow in the buffer.
        this(buffer.readBoolean(), buffer);
    }

    private JjaOwnedSummonOverlayMessage(boolean active, FriendlyByteBuf buffer) {
        // The arguments are evaluated left to right, so the id is read before the two fade values,
        // matching the write order in encode.
        this(active, active ? buffer.m_130242_() : -1, active ? buffer.m_130242_() : 0, active ? buffer.m_130242_() : 0);
    }

    public static JjaOwnedSummonOverlayMessage active(int entityId, int fadeTicksRemaining, int fadeTicksMaximum) {
        return new JjaOwnedSummonOverlayMessage(true, entityId, fadeTicksRemaining, fadeTicksMaximum);
    }

    public static JjaOwnedSummonOverlayMessage clear() {
        return new JjaOwnedSummonOverlayMessage(false, -1, 0, 0);
    }

    public static void encode(JjaOwnedSummonOverlayMessage message, FriendlyByteBuf buffer) {
        buffer.writeBoolean(message.active);
        if (message.active) {
            buffer.m_130130_(message.entityId);
            buffer.m_130130_(message.fadeTicksRemaining);
            buffer.m_130130_(message.fadeTicksMaximum);
        }
    }
}
