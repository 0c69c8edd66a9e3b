/*
 * Draws a standalone frame for each TwinnedBodyExtraHandSlot found in an InventoryMenu, at the
 * screen's gui origin plus the layout offset for that slot's hand.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlot;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandSlotLayout;
import com.miravio.jja.jujutsu.trait.twinnedbody.client.TwinnedBodyExtraHandSlotFrameRenderer;

import javax.annotation.Nonnull;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Renders Twinned Body extra-hand slot frames inside the Minecraft inventory container.
 */
@OnlyIn(Dist.CLIENT)
public final class InventoryScreenAdapter {
    private InventoryScreenAdapter() {}

    /**
     * Renders slot frames for active Twinned Body slots in an InventoryMenu slot list.
     */
    public static void renderTwinnedBodyExtraHandSlotFrames(@Nonnull GuiGraphics g, @Nonnull InventoryMenu inventoryMenu, int guiLeft, int guiTop) {
        for (final Slot slot : inventoryMenu.f_38839_) {
            // Other Slot types, and extra-hand slots for which m_6659_ returns false, are skipped,
            // so no frame is drawn for them.
            if (slot instanceof TwinnedBodyExtraHandSlot extraHandSlot && extraHandSlot.m_6659_()) {
                // Frame positions are screen coordinates: for example, guiLeft 100 plus a frameX
                // of 20 for the slot's hand draws at x 120, and guiTop and frameY combine the same
                // way.
                TwinnedBodyExtraHandSlotFrameRenderer
                        .renderStandaloneFrame(
                                g,
                                extraHandSlot.hand(),
                                guiLeft + TwinnedBodyExtraHandSlotLayout.frameX(extraHandSlot.hand()),
                                guiTop + TwinnedBodyExtraHandSlotLayout.frameY(extraHandSlot.hand()));
            }
        }
    }
}
