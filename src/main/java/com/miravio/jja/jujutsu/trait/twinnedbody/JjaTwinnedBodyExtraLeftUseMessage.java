/*
 * Network message holding one extra hand, written and read as an enum value alone.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import net.minecraft.network.FriendlyByteBuf;

public record JjaTwinnedBodyExtraLeftUseMessage(TwinnedBodyExtraHand hand) {

   public JjaTwinnedBodyExtraLeftUseMessage() {
      // The no-argument form and a null hand both resolve to LEFT, so the hand is never null when
      // encoded.
      this(TwinnedBodyExtraHand.LEFT);
   }

   public JjaTwinnedBodyExtraLeftUseMessage(TwinnedBodyExtraHand hand) {
      this.hand = hand == null ? TwinnedBodyExtraHand.LEFT : hand;
   }

   public JjaTwinnedBodyExtraLeftUseMessage(FriendlyByteBuf buffer) {
      this(buffer.m_130066_(TwinnedBodyExtraHand.class));
   }

   public static void encode(JjaTwinnedBodyExtraLeftUseMessage message, FriendlyByteBuf buffer) {
      buffer.m_130068_(message.hand);
   }

}
