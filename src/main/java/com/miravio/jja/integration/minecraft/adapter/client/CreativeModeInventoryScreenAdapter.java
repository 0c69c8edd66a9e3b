/*
 * Positions and frames the twinned-body extra-hand slots in the creative inventory screen.
 * captureWrappedInventorySlot records, per thread, the hand of an extra-hand slot for which
 * m_6659_ is true. adjustCapturedSlotX and adjustCapturedSlotY return that hand's coordinates
 * instead of the fallback until the record is cleared, so capture must precede them.
 * renderTwinnedBodyExtraHandSlotFrames draws frames around visible extra-hand slots.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandContainer;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlot;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlotVisibility;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyExtraHandSlotFrameRenderer;

import javax.annotation.Nonnull;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Adapts classes from {@code net.minecraft.client.gui.screens.inventory}.
 */
@OnlyIn(Dist.CLIENT)
public final class CreativeModeInventoryScreenAdapter {

    /**
     * Spacing between adjacent slots; each extra slot sits one step beside a vanilla creative slot
     * position.
     */
    static final int HOTBAR_SLOT_SPACING = 18;

    private static final int VANILLA_CREATIVE_OFFHAND_SLOT_X = 35;
    private static final int CREATIVE_ARMOR_RIGHT_COLUMN_X = 108;
    private static final int CREATIVE_ARMOR_PAIR_MID_Y = 20;

    /**
     * Worked values: the right slot lands at x 108 + 18 = 126 and the left at x 35 - 18 = 17, both
     * at y 20.
     */
    static final int EXTRA_RIGHT_CREATIVE_SLOT_X = CREATIVE_ARMOR_RIGHT_COLUMN_X + HOTBAR_SLOT_SPACING;
    static final int EXTRA_RIGHT_CREATIVE_SLOT_Y = CREATIVE_ARMOR_PAIR_MID_Y;
    static final int EXTRA_LEFT_CREATIVE_SLOT_X = VANILLA_CREATIVE_OFFHAND_SLOT_X - HOTBAR_SLOT_SPACING;
    static final int EXTRA_LEFT_CREATIVE_SLOT_Y = CREATIVE_ARMOR_PAIR_MID_Y;

    /**
     * Hand of the last captured slot on the current thread; when empty, the fallback coordinates
     * are used.
     */
    private static final ThreadLocal<TwinnedBodyExtraHand> WRAPPED_EXTRA_HAND = new ThreadLocal<>();

    private CreativeModeInventoryScreenAdapter() {
    }

    public static Slot captureWrappedInventorySlot(@Nonnull Slot target) {
        // Any other slot, or an extra-hand slot for which m_6659_ is false, clears the record so
        // an earlier capture cannot leak into this slot's position.
        if (target instanceof TwinnedBodyExtraHandSlot extraHandSlot && extraHandSlot.m_6659_()) {
            WRAPPED_EXTRA_HAND.set(extraHandSlot.hand());
        } else {
            clearCapturedSlot();
        }
        return target;
    }

    public static int adjustCapturedSlotX(int fallbackX) {
        TwinnedBodyExtraHand hand = WRAPPED_EXTRA_HAND.get();
        return hand == null ? fallbackX : slotX(hand);
    }

    public static int adjustCapturedSlotY(int fallbackY) {
        TwinnedBodyExtraHand hand = WRAPPED_EXTRA_HAND.get();
        return hand == null ? fallbackY : slotY(hand);
    }

    public static void clearCapturedSlot() {
        WRAPPED_EXTRA_HAND.remove();
    }

    public static void renderTwinnedBodyExtraHandSlotFrames(
            @Nonnull GuiGraphics guiGraphics,
            @Nonnull CreativeModeInventoryScreen screen,
            @Nonnull AbstractContainerMenu menu,
            int leftPos,
            int topPos) {
        if (!screen.m_258017_()) {
            return;
        }

        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        for (Slot slot : menu.f_38839_) {
            // Extra-hand slots are recognised by their container type, and the hand is taken from
            // the slot index via TwinnedBodyExtraHand.bySlot.
            if (!(slot.f_40218_ instanceof TwinnedBodyExtraHandContainer)) {
                continue;
            }

            TwinnedBodyExtraHand hand = TwinnedBodyExtraHand.bySlot(slot.getSlotIndex());
            if (!TwinnedBodyExtraHandSlotVisibility.isVisible(player, hand)) {
                continue;
            }

            // The frame starts one pixel up and left of the slot. For example, a slot at 126, 20
            // with leftPos 100 and topPos 50 is framed from 225, 69.
            TwinnedBodyExtraHandSlotFrameRenderer.renderStandaloneFrame(
                    guiGraphics,
                    hand,
                    leftPos + slot.f_40220_ - 1,
                    topPos + slot.f_40221_ - 1);
        }
    }

    /**
     * Any hand other than LEFT gets the right-side coordinates.
     */
    private static int slotX(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_CREATIVE_SLOT_X : EXTRA_RIGHT_CREATIVE_SLOT_X;
    }

    private static int slotY(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_CREATIVE_SLOT_Y : EXTRA_RIGHT_CREATIVE_SLOT_Y;
    }
}
