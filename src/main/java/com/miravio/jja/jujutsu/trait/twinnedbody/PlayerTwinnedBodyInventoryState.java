/*
 * Holds the stacks in a player's two extra hands and moves them to and from NBT. Inside, an empty
 * hand is stored as null: set, copyFrom and readFrom all turn empty stacks into null, and get
 * turns null back into the empty stack, so callers never see null. writeTo nests both hands under
 * an "extra_hands" compound with "right" and "left" keys, and readFrom reads that same layout.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

final class PlayerTwinnedBodyInventoryState {

   @Nullable
   private ItemStack extraRightHand;
   @Nullable
   private ItemStack extraLeftHand;

   public ItemStack get(TwinnedBodyExtraHand hand) {
      // Any hand other than LEFT, including null, reads the right-hand slot.
      return stackOrEmpty(hand == TwinnedBodyExtraHand.LEFT ? this.extraLeftHand : this.extraRightHand);
   }

   public void set(TwinnedBodyExtraHand hand, ItemStack stack) {
      // set keeps the given stack itself, not a copy, unlike copyFrom.
      ItemStack sanitized = stackOrNull(stack);
      if (hand == TwinnedBodyExtraHand.LEFT) {
         this.extraLeftHand = sanitized;
      } else {
         this.extraRightHand = sanitized;
      }
   }

   public ItemStack getExtraRightHand() {
      return this.get(TwinnedBodyExtraHand.RIGHT);
   }

   public ItemStack getExtraLeftHand() {
      return this.get(TwinnedBodyExtraHand.LEFT);
   }

   public void copyFrom(PlayerTwinnedBodyInventoryState other) {
      // A null source clears both hands instead of throwing.
      if (other == null) {
         this.reset();
      } else {
         // Copies the stacks, so the two states never share one.
         this.extraRightHand = copyOrNull(other.extraRightHand);
         this.extraLeftHand = copyOrNull(other.extraLeftHand);
      }
   }

   public void reset() {
      this.extraRightHand = null;
      this.extraLeftHand = null;
   }

   public void writeTo(CompoundTag nbt) {
      CompoundTag inventory = new CompoundTag();
      // An empty hand leaves its key out entirely, and readStack then reads it back as null.
      if (hasStack(this.extraRightHand)) {
         inventory.m_128365_("right", this.extraRightHand.m_41739_(new CompoundTag()));
      }

      if (hasStack(this.extraLeftHand)) {
         inventory.m_128365_("left", this.extraLeftHand.m_41739_(new CompoundTag()));
      }

      // The "extra_hands" compound is always written, even with both hands empty, so readFrom then
      // takes its first branch.
      nbt.m_128365_("extra_hands", inventory);
   }

   public void readFrom(CompoundTag nbt) {
      // Type id 10 is the NBT compound type; missing or wrongly typed data resets both hands.
      if (nbt != null && nbt.m_128425_("extra_hands", 10)) {
         CompoundTag inventory = nbt.m_128469_("extra_hands");
         this.extraRightHand = readStack(inventory, "right");
         this.extraLeftHand = readStack(inventory, "left");
      } else {
         this.reset();
      }
   }

   @Nullable
   private static ItemStack readStack(CompoundTag inventory, String key) {
      // A stack that reads as empty is stored as null too.
      return inventory.m_128425_(key, 10) ? stackOrNull(ItemStack.m_41712_(inventory.m_128469_(key))) : null;
   }

   private static ItemStack stackOrEmpty(@Nullable ItemStack stack) {
      return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack;
   }

   @Nullable
   private static ItemStack stackOrNull(@Nullable ItemStack stack) {
      return stack != null && !stack.m_41619_() ? stack : null;
   }

   @Nullable
   private static ItemStack copyOrNull(@Nullable ItemStack stack) {
      return stack != null && !stack.m_41619_() ? stack.m_41777_() : null;
   }

   private static boolean hasStack(@Nullable ItemStack stack) {
      return stack != null && !stack.m_41619_();
   }

}
