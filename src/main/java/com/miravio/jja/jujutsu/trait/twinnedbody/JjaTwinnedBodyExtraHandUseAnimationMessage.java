/*
 * Network message naming an entity by UUID and one extra hand, for a use animation. encode writes
 * the UUID and then the hand enum, the same order the buffer constructor reads them.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record JjaTwinnedBodyExtraHandUseAnimationMessage(UUID entityId, TwinnedBodyExtraHand hand) {

   public JjaTwinnedBodyExtraHandUseAnimationMessage(UUID entityId, TwinnedBodyExtraHand hand) {
      this.entityId = Objects.requireNonNull(entityId);
      // A null hand falls back to RIGHT, so encode always has an enum value to write; a null UUID
      // throws instead.
      this.hand = hand == null ? TwinnedBodyExtraHand.RIGHT : hand;
   }

   public JjaTwinnedBodyExtraHandUseAnimationMessage(FriendlyByteBuf buffer) {
      this(buffer.m_130259_(), buffer.m_130066_(TwinnedBodyExtraHand.class));
   }

   public static void encode(JjaTwinnedBodyExtraHandUseAnimationMessage message, FriendlyByteBuf buffer) {
      buffer.m_130077_(Objects.requireNonNull(message.entityId));
      buffer.m_130068_(message.hand);
   }

}
