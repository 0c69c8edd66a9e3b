/*
 * Draws a frame for each twinned-body extra-hand slot in an InventoryMenu whose m_6659_ check
 * passes. Frame positions come from TwinnedBodyExtraHandSlotLayout for each hand, offset by the
 * screen origin, and not from the slot's own coordinates.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandSlot;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandSlotLayout;
import com.miravio.jja.feature.jja.traits.twinnedbody.client.TwinnedBodyExtraHandSlotFrameRenderer;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class InventoryScreenHook {
    private InventoryScreenHook() {
    }

    public static void renderTwinnedBodyExtraHandSlotFrames(
            @Nonnull GuiGraphics guiGraphics,
            @Nonnull InventoryMenu menu,
            int leftPos,
            int topPos
    ) {
        for (Slot slot : menu.f_38839_) {
            // Selection is by slot class, so only TwinnedBodyExtraHandSlot instances are
            // considered and all other menu slots are skipped.
            if (slot instanceof TwinnedBodyExtraHandSlot extraHandSlot && extraHandSlot.m_6659_()) {
                // Unlike the creative hook, the position ignores the slot's x and y. It adds the
                // layout's per-hand frame offset to leftPos and topPos.
                TwinnedBodyExtraHandSlotFrameRenderer.renderStandaloneFrame(
                        guiGraphics,
                        extraHandSlot.hand(),
                        leftPos + TwinnedBodyExtraHandSlotLayout.frameX(extraHandSlot.hand()),
                        topPos + TwinnedBodyExtraHandSlotLayout.frameY(extraHandSlot.hand())
                );
            }
        }
    }
}
