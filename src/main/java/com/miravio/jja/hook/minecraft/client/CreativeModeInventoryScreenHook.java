/*
 * Works in two separate passes over creative screen slots. While slots are wrapped,
 * captureWrappedInventorySlot stores the extra hand of an active twinned-body slot in a
 * thread-local. adjustCapturedSlotX and adjustCapturedSlotY then return fixed creative positions
 * in place of the slot's own coordinates. The next non-extra capture or clearCapturedSlot resets
 * that state, so capture and adjust must run on the same thread, in that order. Independently,
 * renderTwinnedBodyExtraHandSlotFrames draws frames for visible extra-hand container slots.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHand;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandContainer;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandSlot;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandSlotVisibility;
import com.miravio.jja.feature.jja.traits.twinnedbody.client.TwinnedBodyExtraHandSlotFrameRenderer;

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
 * Renders twinned-body overlay slot frames and adjusts creative split-tab hit/render coordinates
 * while Minecraft draws its wrapped slots.
 */
@OnlyIn(Dist.CLIENT)
public final class CreativeModeInventoryScreenHook {
    /**
     * One slot step. Each extra slot is placed one step beyond a vanilla slot position.
     */
    static final int HOTBAR_SLOT_SPACING = 18;
    private static final int VANILLA_CREATIVE_OFFHAND_SLOT_X = 35;
    private static final int CREATIVE_ARMOR_RIGHT_COLUMN_X = 108;
    private static final int CREATIVE_ARMOR_PAIR_MID_Y = 20;
    /**
     * The right extra slot sits one step right of the right armor column: 108 + 18 = 126, at y 20.
     */
    static final int EXTRA_RIGHT_CREATIVE_SLOT_X = CREATIVE_ARMOR_RIGHT_COLUMN_X + HOTBAR_SLOT_SPACING;
    static final int EXTRA_RIGHT_CREATIVE_SLOT_Y = CREATIVE_ARMOR_PAIR_MID_Y;
    /**
     * The left extra slot sits one step left of the offhand slot: 35 - 18 = 17, at y 20, so both
     * extra slots share one row.
     */
    static final int EXTRA_LEFT_CREATIVE_SLOT_X = VANILLA_CREATIVE_OFFHAND_SLOT_X - HOTBAR_SLOT_SPACING;
    static final int EXTRA_LEFT_CREATIVE_SLOT_Y = CREATIVE_ARMOR_PAIR_MID_Y;
    /**
     * Holds the hand of the slot last captured on this thread. While it is null, the adjust
     * methods return their fallback.
     */
    private static final ThreadLocal<TwinnedBodyExtraHand> WRAPPED_EXTRA_HAND = new ThreadLocal<>();

    private CreativeModeInventoryScreenHook() {
    }

    /**
     * Returns the same slot so the wrapped call proceeds with it. Any other slot, or an extra-hand
     * slot whose m_6659_ check fails, clears the capture so a stale hand cannot move the next
     * slot.
     */
    public static Slot captureWrappedInventorySlot(@Nonnull Slot target) {
        if (target instanceof TwinnedBodyExtraHandSlot extraHandSlot && extraHandSlot.m_6659_()) {
            WRAPPED_EXTRA_HAND.set(extraHandSlot.hand());
        } else {
            clearCapturedSlot();
        }
        return target;
    }

    /**
     * Example: after a LEFT slot is captured this returns 17 whatever fallbackX is. With nothing
     * captured it returns fallbackX.
     */
    public static int adjustCapturedSlotX(int fallbackX) {
        TwinnedBodyExtraHand hand = WRAPPED_EXTRA_HAND.get();
        return hand == null ? fallbackX : slotX(hand);
    }

    /**
     * Both hands give y 20, so a capture only changes y when fallbackY differs from 20.
     */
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
            int topPos
    ) {
        // When the screen's m_258017_ check fails, no frame is drawn at all.
        if (!screen.m_258017_()) {
            return;
        }
        // The local player is read once and reused for every slot's visibility check.
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        for (Slot slot : menu.f_38839_) {
            // Slots are picked by their container here, while captureWrappedInventorySlot checks
            // the slot's own class.
            if (!(slot.f_40218_ instanceof TwinnedBodyExtraHandContainer)) {
                continue;
            }
            // The hand comes from the slot's index within that container.
            TwinnedBodyExtraHand hand = TwinnedBodyExtraHand.bySlot(slot.getSlotIndex());
            if (!TwinnedBodyExtraHandSlotVisibility.isVisible(player, hand)) {
                continue;
            }
            // The frame is drawn one unit up and left of the slot's screen position. For example,
            // a slot at x 17 with leftPos 100 gives a frame x of 116.
            TwinnedBodyExtraHandSlotFrameRenderer.renderStandaloneFrame(
                    guiGraphics,
                    hand,
                    leftPos + slot.f_40220_ - 1,
                    topPos + slot.f_40221_ - 1
            );
        }
    }

    /**
     * Every hand other than LEFT maps to the right-side position.
     */
    private static int slotX(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_CREATIVE_SLOT_X : EXTRA_RIGHT_CREATIVE_SLOT_X;
    }

    private static int slotY(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_CREATIVE_SLOT_Y : EXTRA_RIGHT_CREATIVE_SLOT_Y;
    }
}
