/*
 * Network message carrying an entity UUID and the incomplete flag. The buffer constructor reads
 * the UUID and then the boolean, in the same order encode writes them, so the two must always
 * change together.
 */
package com.miravio.jja.jujutsu.ct.character.megumi.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaIncompleteDivineDogVisualMessage(UUID entityId, boolean incomplete) {

        public JjaIncompleteDivineDogVisualMessage(FriendlyByteBuf buffer) {
                this(buffer.m_130259_(), buffer.readBoolean());
        }

        public static void encode(JjaIncompleteDivineDogVisualMessage message, FriendlyByteBuf buffer) {
                buffer.m_130077_(message.entityId());
                buffer.writeBoolean(message.incomplete());
        }
}
