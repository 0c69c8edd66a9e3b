/*
 * A Button that can be limited to a vertical band so it can sit in a scrolling list. Drawing is
 * clipped to the band between clipTop and clipBottom, and clicks outside the band are ignored. The
 * clip defaults to the full int range, so the button behaves normally until setClip is called.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class TechniqueManagementPageButton
extends Button {
    private int clipTop = Integer.MIN_VALUE;
    private int clipBottom = Integer.MAX_VALUE;

    TechniqueManagementPageButton(int x, int y, int width, int height, Component message, Button.OnPress onPress) {
        super(x, y, width, height, message, onPress, Button.f_252438_);
    }

    void setClip(int clipTop, int clipBottom) {
        this.clipTop = clipTop;
        this.clipBottom = clipBottom;
    }

    @Override
    protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTicks) {
        // Intersects the button with the band: a button at y 90 and height 20 with band 100 to 200
        // draws only 100 to 110. An empty intersection draws nothing.
        int top = Math.max(this.m_252907_(), this.clipTop);
        int bottom = Math.min(this.m_252907_() + this.m_93694_(), this.clipBottom);
        if (bottom <= top) {
            return;
        }
        guiGraphics.m_280588_(this.m_252754_(), top, this.m_252754_() + this.m_5711_(), bottom);
        try {
            super.m_87963_(guiGraphics, mouseX, mouseY, partialTicks);
        }
        finally {
            guiGraphics.m_280618_();
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        // The bottom bound is exclusive, matching the exclusive bottom used for drawing.
        return mouseY >= this.clipTop && mouseY < this.clipBottom && super.m_5953_(mouseX, mouseY);
    }
}
