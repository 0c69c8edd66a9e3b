/*
 * Draws parts of the technique management screen, reading layout, font and screen size through the
 * shared context and reading press and drag progress from its state. Row backgrounds and
 * width-bounded text serve as reusable pieces. The panel, body-health icon and dragged-row preview
 * are drawn at fixed places, and the preview passes its final position and colour to
 * TechniqueRegistrationList.drawRow.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.client.gui.JjaWindowSkin;
import com.miravio.jja.jujutsu.body.client.BodyHealthHudRenderer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

final class TechniqueManagementScreenRenderer {
    private final TechniqueManagementScreenContext context;
    TechniqueManagementScreenRenderer(TechniqueManagementScreenContext context) { this.context = context; }

    /**
     * Paints a translucent dark base and lightens it when hovered. A selected row also gets a
     * 1-pixel white outline drawn inside its own bounds.
     */
    void drawRowBackground(GuiGraphics graphics, int x, int y, int width, int height, boolean selected, boolean hovered) {
        graphics.m_280509_(x, y, x + width, y + height, 0x90000000);
        if (hovered) graphics.m_280509_(x, y, x + width, y + height, 0x20FFFFFF);
        if (selected) {
            graphics.m_280509_(x, y, x + width, y + 1, 0xFFFFFFFF);
            graphics.m_280509_(x, y + height - 1, x + width, y + height, 0xFFFFFFFF);
            graphics.m_280509_(x, y, x + 1, y + height, 0xFFFFFFFF);
            graphics.m_280509_(x + width - 1, y, x + width, y + height, 0xFFFFFFFF);
        }
    }

    void drawClippedString(GuiGraphics graphics, String value, int x, int y, int width, int color) {
        if (value == null || width <= 0) return;
        String rendered = value;
        int fullWidth = context.screen.managementFont().m_92895_(value);
        // Overlong text is cut to the width left after the ellipsis, and the ellipsis is then
        // appended. For example, with a width of 50 and an ellipsis 6 wide, the kept prefix may be
        // at most 44 wide.
        if (fullWidth > width) {
            String suffix = "\u2026";
            int available = Math.max(0, width - context.screen.managementFont().m_92895_(suffix));
            rendered = context.screen.managementFont().m_92834_(value, available) + suffix;
        }
        // The region spans the given width and the font's f_92710_ height, with one pixel of slack
        // above and below.
        graphics.m_280588_(x, y - 1, x + width, y + context.screen.managementFont().f_92710_ + 1);
        // The finally block makes the closing call run even if drawing throws, so later draws are
        // not held to this row's bounds.
        try { graphics.m_280056_(context.screen.managementFont(), rendered, x, y, color, true); } finally { graphics.m_280618_(); }
    }

    void drawDimmedBackground(GuiGraphics graphics) {
        context.screen.renderManagementBackground(graphics);
    }

    void drawPanel(GuiGraphics graphics) {
        JjaWindowSkin.render(graphics, context.commonLayout.cardLeft(), context.commonLayout.cardTop(), context.commonLayout.cardWidth(), context.commonLayout.cardHeight(), JjaWindowSkin.ControlBands.TOP);
    }

    void drawBodyHealthButtonIcon(GuiGraphics graphics) {
        if (context.state.bodyHealthButton == null) return;
        // Fits a 32 by 64 icon into the button minus 4 pixels and keeps its aspect. A 24 by 44
        // button gives min(20/32, 40/64) = 0.625, which makes a 20 by 40 icon inset 2 pixels on
        // each side.
        float scale = Math.min((context.state.bodyHealthButton.m_5711_() - 4) / 32.0F, (context.state.bodyHealthButton.m_93694_() - 4) / 64.0F);
        int width = Math.round(32.0F * scale);
        int height = Math.round(64.0F * scale);
        int left = context.state.bodyHealthButton.m_252754_() + (context.state.bodyHealthButton.m_5711_() - width) / 2;
        int top = context.state.bodyHealthButton.m_252907_() + (context.state.bodyHealthButton.m_93694_() - height) / 2;
        BodyHealthHudRenderer.renderHealthyIcon(graphics, left, top, scale);
    }

    void drawDraggedRegistrationRow(GuiGraphics graphics, int mouseX, int mouseY) {
        // A dragged candidate wins over a dragged slot when both flags are set. A slot of 0 counts
        // as no pressed slot.
        boolean candidate = context.state.registrationPressedCandidate != null && context.state.registrationPressedCandidateDragged;
        boolean slot = context.state.registrationPressedSlot != 0 && context.state.registrationPressedSlotDragged;
        if (!candidate && !slot) return;
        Component label = candidate ? context.state.registrationPressedCandidate.displayNameComponent(context.commonLayout.player(), context.state.commonState.activeCurseTechniqueId()) : context.registrationController.registrationSlotLabel(context.state.registrationPressedSlot);
        int width = context.state.registrationPressedRowWidth;
        int height = 18;
        // Subtracting the grab offset keeps the point that was grabbed under the cursor.
        int left = (int) Math.round(mouseX - context.state.registrationPressedGrabOffsetX);
        int top = (int) Math.round(mouseY - context.state.registrationPressedGrabOffsetY);
        // Keeps the preview inside a 6-pixel margin, and the left and top checks run last, so a
        // row too wide for the screen is pinned to the left margin. For example, on a screen 200
        // wide, a 100-wide row at 150 moves to 94.
        if (left + width > context.screen.managementWidth() - 6) left = context.screen.managementWidth() - 6 - width;
        if (left < 6) left = 6;
        if (top + height > context.screen.managementHeight() - 6) top = context.screen.managementHeight() - 6 - height;
        if (top < 6) top = 6;
        TechniqueRegistrationList.drawRow(
            context,
            graphics,
            candidate ? TechniqueRegistrationList.Kind.CANDIDATES : TechniqueRegistrationList.Kind.SLOTS,
            label,
            left,
            top,
            width,
            false,
            candidate,
            false,
            candidate ? 0xFFFFFFFF : TechniqueRegistrationList.slotTextColor(context, context.state.registrationPressedSlot)
        );
    }
}
