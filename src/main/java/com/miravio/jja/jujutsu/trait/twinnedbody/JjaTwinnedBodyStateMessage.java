package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * S2C: whether an entity has the twinned body.
 */
public record JjaTwinnedBodyStateMessage(UUID entityId, boolean active) {
   public JjaTwinnedBodyStateMessage {
      Objects.requireNonNull(entityId, "entityId");
   }

   public JjaTwinnedBodyStateMessage(FriendlyByteBuf buffer) {
      // Field order is id then flag, the same as encode.
      this(buffer.m_130259_(), buffer.readBoolean());
   }

   public static void encode(JjaTwinnedBodyStateMessage message, FriendlyByteBuf buffer) {
      buffer.m_130077_(message.entityId);
      buffer.writeBoolean(message.active);
   }
}
