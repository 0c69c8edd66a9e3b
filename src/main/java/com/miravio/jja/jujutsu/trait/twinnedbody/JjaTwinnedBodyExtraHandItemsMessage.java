/*
 * Carries an entity UUID and the two extra-hand item stacks of that entity over the network,
 * keeping its own copies. Both constructors end in copyOrEmpty, and the accessors copy again, so
 * neither senders nor readers share a stack with the record. encode writes the UUID, then right,
 * then left, the order the buffer constructor reads back.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.item.ItemStack;

public record JjaTwinnedBodyExtraHandItemsMessage(UUID entityId, ItemStack rightHand, ItemStack leftHand) {

   public JjaTwinnedBodyExtraHandItemsMessage(UUID entityId, ItemStack rightHand, ItemStack leftHand) {
      // A null UUID fails at once, while null or empty stacks become the empty stack.
      this.entityId = Objects.requireNonNull(entityId);
      this.rightHand = copyOrEmpty(rightHand);
      this.leftHand = copyOrEmpty(leftHand);
   }

   public JjaTwinnedBodyExtraHandItemsMessage(FriendlyByteBuf buffer) {
      this(buffer.m_130259_(), buffer.m_130267_(), buffer.m_130267_());
   }

   public static void encode(JjaTwinnedBodyExtraHandItemsMessage message, FriendlyByteBuf buffer) {
      buffer.m_130077_(Objects.requireNonNull(message.entityId));
      buffer.m_130055_(message.rightHand);
      buffer.m_130055_(message.leftHand);
   }

   public ItemStack rightHand() {
      // Each call returns a new copy, so changes made by the caller do not reach the stored stack.
      return copyOrEmpty(this.rightHand);
   }

   public ItemStack leftHand() {
      return copyOrEmpty(this.leftHand);
   }

   private static ItemStack copyOrEmpty(ItemStack stack) {
      return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
   }

}
