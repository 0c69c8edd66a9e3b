/*
 * Adds the two twinned-body extra-hand slots to a player's inventory menu and handles quick-moves
 * between them and the slots before them. The menu is reached only through MenuOperations, whose
 * jja$ methods the menu supplies. moveFromExtraHands works on indices from 46 up,
 * moveVanillaRemainderToExtraHands on indices 9 to 45. Either returns null when the index or slot
 * is not one it acts on.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandContainer;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlot;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlotLayout;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * Adapts classes from {@code net.minecraft.world.inventory}.
 */
public final class TwinnedBodyInventoryMenuContract {
    /**
     * Slot indices below this count are treated as the menu's own, and indices from it up as
     * extra-hand slots.
     */
    public static final int VANILLA_SLOT_COUNT = 46;

    private TwinnedBodyInventoryMenuContract() {
    }

    public static void addExtraHandSlots(Player owner, MenuOperations menu) {
        // Both slots share one container for the owner, and RIGHT is added before LEFT.
        TwinnedBodyExtraHandContainer container = new TwinnedBodyExtraHandContainer(owner);
        menu.jja$addSlot(createSlot(container, owner, TwinnedBodyExtraHand.RIGHT));
        menu.jja$addSlot(createSlot(container, owner, TwinnedBodyExtraHand.LEFT));
    }

    @Nullable
    public static ItemStack moveFromExtraHands(List<Slot> slots, int index, MenuOperations menu) {
        if (index < VANILLA_SLOT_COUNT || index < 0 || index >= slots.size()) {
            return null;
        }
        Slot slot = slots.get(index);
        if (slot == null || !slot.m_6657_()) {
            return null;
        }

        ItemStack original = slot.m_7993_();
        ItemStack copy = original.m_41777_();
        // Moves into slots 9 to 45, end exclusive. If nothing can move, this returns
        // ItemStack.f_41583_ rather than null.
        if (!menu.jja$moveItemStackTo(original, 9, VANILLA_SLOT_COUNT, false)) {
            return ItemStack.f_41583_;
        }

        finishQuickMove(slot, original, copy);
        return copy;
    }

    @Nullable
    public static ItemStack moveVanillaRemainderToExtraHands(List<Slot> slots, int index, MenuOperations menu, ItemStack vanillaResult) {
        if (index < 9 || index >= VANILLA_SLOT_COUNT || index >= slots.size()) {
            return null;
        }
        Slot slot = slots.get(index);
        if (slot == null || !slot.m_6657_()) {
            return null;
        }

        ItemStack remaining = slot.m_7993_();
        ItemStack copy = remaining.m_41777_();
        // Targets every slot from index 46 to the end of the list; on failure returns null.
        if (!menu.jja$moveItemStackTo(remaining, VANILLA_SLOT_COUNT, slots.size(), false)) {
            return null;
        }

        finishQuickMove(slot, remaining, copy);
        // Keeps the vanilla result unless m_41619_ reports it true, in which case the copy taken
        // before the move is returned.
        return vanillaResult.m_41619_() ? copy : vanillaResult;
    }

    private static Slot createSlot(TwinnedBodyExtraHandContainer container, Player owner, TwinnedBodyExtraHand hand) {
        return new TwinnedBodyExtraHandSlot(
                container,
                owner,
                hand,
                TwinnedBodyExtraHandSlotLayout.slotX(hand),
                TwinnedBodyExtraHandSlotLayout.slotY(hand));
    }

    /**
     * Callers pass the stack left in the slot after the move, then the copy taken before it, and
     * m_40234_ receives them in that order. The slot is then set to ItemStack.f_41583_ or m_6654_
     * is called, depending on m_41619_ of what remains.
     */
    private static void finishQuickMove(Slot slot, ItemStack remaining, ItemStack original) {
        slot.m_40234_(remaining, original);
        if (remaining.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
    }

    public interface MenuOperations {
        void jja$addSlot(Slot slot);

        boolean jja$moveItemStackTo(ItemStack stack, int startIndex, int endIndex, boolean reverseDirection);
    }
}
