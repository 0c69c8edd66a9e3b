/*
 * Holds the items in a player's two extra hands. Empty slots are kept as null internally, while
 * callers get the shared empty stack back. The hands are persisted under a
 * jjaTwinnedBodyExtraHands compound tag that writes only occupied hands, and readFrom restores
 * whichever hand keys are present. copyFrom copies each stack, so the two states don't share
 * stacks afterwards.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public final class PlayerTwinnedBodyInventoryState {
    @Nullable
    private ItemStack extraRightHand;

    @Nullable
    private ItemStack extraLeftHand;

    public ItemStack get(TwinnedBodyExtraHand hand) {
        // Any hand value other than LEFT, including null, reads the right hand.
        return stackOrEmpty(hand == TwinnedBodyExtraHand.LEFT ? this.extraLeftHand : this.extraRightHand);
    }

    public void set(TwinnedBodyExtraHand hand, ItemStack stack) {
        // Empty stacks are stored as null, so get, hasStack and writeTo treat a cleared hand and
        // an unset one alike. The stack itself is stored, not a copy of it.
        ItemStack sanitized = stackOrNull(stack);
        if (hand == TwinnedBodyExtraHand.LEFT) {
            this.extraLeftHand = sanitized;
            return;
        }
        this.extraRightHand = sanitized;
    }

    public ItemStack getExtraRightHand() {
        return this.get(TwinnedBodyExtraHand.RIGHT);
    }

    public ItemStack getExtraLeftHand() {
        return this.get(TwinnedBodyExtraHand.LEFT);
    }

    public void copyFrom(PlayerTwinnedBodyInventoryState other) {
        // A null source clears both hands rather than leaving stale items behind.
        if (other == null) {
            this.reset();
            return;
        }
        this.extraRightHand = copyOrNull(other.extraRightHand);
        this.extraLeftHand = copyOrNull(other.extraLeftHand);
    }

    public void reset() {
        this.extraRightHand = null;
        this.extraLeftHand = null;
    }

    public void writeTo(CompoundTag nbt) {
        CompoundTag inventory = new CompoundTag();
        if (hasStack(this.extraRightHand)) {
            inventory.m_128365_("extraRightHand", this.extraRightHand.m_41739_(new CompoundTag()));
        }
        if (hasStack(this.extraLeftHand)) {
            inventory.m_128365_("extraLeftHand", this.extraLeftHand.m_41739_(new CompoundTag()));
        }
        // The wrapper tag is written even when both hands are empty, and reading it back then sets
        // both hands to null.
        nbt.m_128365_("jjaTwinnedBodyExtraHands", inventory);
    }

    public void readFrom(CompoundTag nbt) {
        // 10 is the NBT compound type id. A missing or differently typed tag resets both hands.
        if (nbt == null || !nbt.m_128425_("jjaTwinnedBodyExtraHands", 10)) {
            this.reset();
            return;
        }
        CompoundTag inventory = nbt.m_128469_("jjaTwinnedBodyExtraHands");
        this.extraRightHand = readStack(inventory, "extraRightHand");
        this.extraLeftHand = readStack(inventory, "extraLeftHand");
    }

    @Nullable
    private static ItemStack readStack(CompoundTag inventory, String key) {
        // A hand whose key is absent or isn't a compound reads as null, and so does a stack that
        // loads as empty.
        return inventory.m_128425_(key, 10)
                ? stackOrNull(ItemStack.m_41712_(inventory.m_128469_(key)))
                : null;
    }

    private static ItemStack stackOrEmpty(@Nullable ItemStack stack) {
        return stack == null || stack.m_41619_() ? ItemStack.f_41583_ : stack;
    }

    @Nullable
    private static ItemStack stackOrNull(@Nullable ItemStack stack) {
        return stack == null || stack.m_41619_() ? null : stack;
    }

    @Nullable
    private static ItemStack copyOrNull(@Nullable ItemStack stack) {
        return stack == null || stack.m_41619_() ? null : stack.m_41777_();
    }

    private static boolean hasStack(@Nullable ItemStack stack) {
        return stack != null && !stack.m_41619_();
    }
}
