/*
 * Draws the shikigami-control tab of the technique management screen: one summon list per control
 * mode, side-by-side ally player and ally summon suggestion columns, a scrollbar, the row being
 * dragged and hover tooltips. Layout, state, widgets and controllers all come from the shared
 * context object. drawControlContent clamps the ally scroll offset and repositions widgets before
 * reading any position, so rows, headings and scrollbar all use the same in-range offset. Rows are
 * 18 pixels tall on a 19-pixel pitch, and every row y passes through summonControlScrolledY so all
 * lists scroll together. drawDraggedControlEntity and drawTooltip are separate entry points that
 * draw without the content clip.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyPlayerEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

final class TechniqueManagementControlRenderer {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementControlRenderer(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    void drawControlContent(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Clamping comes first because every y computed below, and the thumb position, derive from
        // this offset.
        this.context.controlInput.clampControlAllyScrollOffset();
        this.context.widgets.updateControlWidgetPositions();
        int cardLeft = this.context.commonLayout.cardLeft();
        int cardTop = this.context.commonLayout.cardTop();
        int viewportTop = this.context.controlLayout.summonControlViewportTop(cardTop);
        int viewportBottom = this.context.controlLayout.summonControlViewportBottom(cardTop);
        // Restricts drawing to the content columns between viewport top and bottom, so scrolled
        // rows and section lines outside the viewport are cut off; the finally block releases the
        // clip even if drawing throws.
        guiGraphics.m_280588_(TechniqueManagementPageLayout.contentLeft(cardLeft), viewportTop, TechniqueManagementPageLayout.contentRight(cardLeft, this.context.commonLayout.cardWidth()), viewportBottom);
        try {
            // Each divider is anchored to the first non-null heading button of its array.
            this.drawSectionLine(guiGraphics, cardLeft, first(this.context.state.controlModeHeadings));
            this.drawSectionLine(guiGraphics, cardLeft, first(this.context.state.controlAllyHeadings));
            // One column per mode value, in enum declaration order.
            for (SummonControlMode mode : SummonControlMode.values()) {
                this.drawControlColumn(guiGraphics, mouseX, mouseY, cardLeft, cardTop, mode);
            }
            this.drawControlAllySection(guiGraphics, mouseX, mouseY, cardLeft, cardTop);
        }
        finally {
            guiGraphics.m_280618_();
        }
        // The scrollbar is drawn after the clip is released, so the clip never cuts it.
        this.drawControlContentScrollBar(guiGraphics, cardLeft, cardTop);
    }

    private void drawSectionLine(GuiGraphics guiGraphics, int cardLeft, Button heading) {
        // A null heading, or one whose f_93624_ flag is false, draws no divider, so a section that
        // is not shown leaves no stray line.
        if (heading == null || !heading.f_93624_) {
            return;
        }
        // Centres a 2-pixel line on the heading: with the heading at y 40 and height 20, lineY is
        // 40 + 9 = 49 and the fill covers 49 to 51.
        int lineY = heading.m_252907_() + (heading.m_93694_() - 2) / 2;
        guiGraphics.m_280509_(TechniqueManagementPageLayout.sectionLineLeft(cardLeft), lineY, TechniqueManagementPageLayout.sectionLineRight(cardLeft, this.context.commonLayout.cardWidth()), lineY + 2, -1073741824);
    }

    // Returns the first non-null button, or null if there is none.
    private static Button first(Button[] buttons) {
        for (Button button : buttons) {
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    /**
     * Player suggestions go in the DEFAULT mode column and ally summon suggestions in the FOLLOW
     * mode column. Both lists start at the same suggestion y, so the two lists line up row for
     * row.
     */
    void drawControlAllySection(GuiGraphics guiGraphics, int mouseX, int mouseY, int cardLeft, int cardTop) {
        int playerColumnX = this.context.controlLayout.summonControlColumnX(cardLeft, SummonControlMode.DEFAULT);
        int entityColumnX = this.context.controlLayout.summonControlColumnX(cardLeft, SummonControlMode.FOLLOW);
        int rowWidth = this.context.controlLayout.summonControlRowWidth();
        int suggestionY = this.context.controlLayout.summonControlAllySuggestionStartY(cardTop);
        List<SummonControlAllyPlayerEntry> playerEntries = this.context.controlController.summonControlAllyPlayerSuggestions();
        for (int index = 0; index < playerEntries.size(); ++index) {
            SummonControlAllyPlayerEntry entry = playerEntries.get(index);
            int y = this.context.controlLayout.summonControlScrolledY(suggestionY + index * 19);
            // A player row is highlighted when it is the selected ally player or the current
            // drop-target player.
            boolean selected = entry.playerUuid().equals(this.context.state.selectedControlAllyPlayerUuid) || entry.playerUuid().equals(this.context.state.controlDropPlayerUuid);
            boolean hovered = this.isHovered(mouseX, mouseY, playerColumnX, y, rowWidth);
            this.drawRow(guiGraphics, playerColumnX, y, rowWidth, entry.playerName(), selected, hovered);
        }
        List<SummonControlAllyEntry> allyEntries = this.context.controlController.summonControlAllySummonSuggestions();
        for (int index = 0; index < allyEntries.size(); ++index) {
            SummonControlAllyEntry entry = allyEntries.get(index);
            int y = this.context.controlLayout.summonControlScrolledY(suggestionY + index * 19);
            // A summon row is highlighted when it is the selected ally entity or the selected
            // range end.
            boolean selected = entry.entityUuid().equals(this.context.state.selectedControlAllyEntityUuid) || entry.entityUuid().equals(this.context.state.selectedControlRangeEndUuid);
            boolean hovered = this.isHovered(mouseX, mouseY, entityColumnX, y, rowWidth);
            String display = entry.displayName().getString();
            // Summons assigned to a player get an arrow and the player's name appended. When no
            // name is stored, the assigned UUID string is shown instead.
            if (!entry.assignedPlayerUuid().isEmpty()) {
                String playerName = entry.assignedPlayerName().isEmpty() ? entry.assignedPlayerUuid() : entry.assignedPlayerName();
                display = display + " \u2192 " + playerName;
            }
            this.drawRow(guiGraphics, entityColumnX, y, rowWidth, display, selected, hovered);
        }
    }

    void drawControlColumn(GuiGraphics guiGraphics, int mouseX, int mouseY, int cardLeft, int cardTop, SummonControlMode mode) {
        // Mode-column rows are never drawn as selected; only hover changes their background.
        List<SummonControlEntry> entries = this.context.controlController.summonControlEntriesFor(mode);
        int columnX = this.context.controlLayout.summonControlColumnX(cardLeft, mode);
        int rowWidth = this.context.controlLayout.summonControlRowWidth();
        int startY = this.context.controlLayout.summonControlListStartY(cardTop);
        for (int index = 0; index < entries.size(); ++index) {
            // Before scrolling, row index 2 with startY 100 sits at 100 + 2 * 19 = 138.
            int y = this.context.controlLayout.summonControlScrolledY(startY + index * 19);
            this.drawRow(guiGraphics, columnX, y, rowWidth, this.context.controlController.resolveSummonControlEntryDisplayName(entries.get(index)), false, this.isHovered(mouseX, mouseY, columnX, y, rowWidth));
        }
    }

    private boolean isHovered(double mouseX, double mouseY, int x, int y, int width) {
        // The hit area is the row width by 18 pixels, matching the drawn background, so the
        // 1-pixel gap between 19-pixel rows is not hoverable.
        return this.context.commonLayout.isMouseOverArea(mouseX, mouseY, x, y, width, 18);
    }

    private void drawRow(GuiGraphics guiGraphics, int x, int y, int width, String label, boolean selected, boolean hovered) {
        this.context.commonRenderer.drawRowBackground(guiGraphics, x, y, width, 18, selected, hovered);
        // The label is inset 6 pixels on each side and clipped to width - 12. renderClippedTooltip
        // uses the same width - 12 threshold to decide when a label was cut.
        this.context.commonRenderer.drawClippedString(guiGraphics, label, x + 6, y + 5, width - 12, -1);
    }

    void drawControlContentScrollBar(GuiGraphics guiGraphics, int cardLeft, int cardTop) {
        int contentHeight = this.context.controlLayout.summonControlContentHeight();
        int viewportHeight = this.context.controlLayout.summonControlVisibleViewportHeight();
        int thumbHeight = TechniqueManagementPageLayout.thumbHeight(viewportHeight, contentHeight);
        // When thumbHeight returns zero or less, no scrollbar is drawn at all.
        if (thumbHeight <= 0) {
            return;
        }
        int scrollbarX = TechniqueManagementPageLayout.scrollbarX(cardLeft, this.context.commonLayout.cardWidth());
        int viewportTop = this.context.controlLayout.summonControlViewportTop(cardTop);
        int thumbY = TechniqueManagementPageLayout.thumbY(viewportTop, viewportHeight, contentHeight, this.context.state.summonControlAllyScrollOffset);
        // Draws a 6-pixel track over the whole viewport, then the thumb, then a 4-pixel strip
        // inset one pixel on each side so the thumb shows an edge.
        guiGraphics.m_280509_(scrollbarX, viewportTop, scrollbarX + 6, viewportTop + viewportHeight, -16777216);
        guiGraphics.m_280509_(scrollbarX, thumbY, scrollbarX + 6, thumbY + thumbHeight, -8355712);
        guiGraphics.m_280509_(scrollbarX + 1, thumbY, scrollbarX + 5, thumbY + thumbHeight, -4144960);
    }

    void drawDraggedControlEntity(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Nothing is drawn unless the press has turned into a drag.
        if (!this.context.state.controlPressedEntityDragged) {
            return;
        }
        // Finds the pressed entity by UUID in the full entity list of the control state. If the
        // entity has since disappeared, nothing is drawn.
        this.context.state.controlState.entityEntries().stream().filter(entry -> entry.entityUuid().equals(this.context.state.controlPressedEntityUuid)).findFirst().ifPresent(entry -> {
            String label = entry.displayName().getString();
            if (!entry.assignedPlayerUuid().isEmpty()) {
                String playerName = entry.assignedPlayerName().isEmpty() ? entry.assignedPlayerUuid() : entry.assignedPlayerName();
                label = label + " \u2192 " + playerName;
            }
            // Subtracting the grab offset keeps the row where it was grabbed relative to the
            // cursor. For example, grabbed 10 pixels from its left edge with the mouse at x 200,
            // the row is drawn at x 190.
            int drawX = (int)Math.round(mouseX - this.context.state.controlPressedGrabOffsetX);
            int drawY = (int)Math.round(mouseY - this.context.state.controlPressedGrabOffsetY);
            this.drawRow(guiGraphics, drawX, drawY, this.context.state.controlPressedRowWidth, label, false, true);
        });
    }

    void drawTooltip(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Checks mode columns first, then ally players, then ally summons, and shows at most one
        // tooltip.
        for (SummonControlMode mode : SummonControlMode.values()) {
            SummonControlEntry entry = this.context.controlInput.summonControlEntryAt(mouseX, mouseY, mode);
            if (entry == null) continue;
            this.renderClippedTooltip(guiGraphics, this.context.controlController.resolveSummonControlEntryDisplayName(entry), mouseX, mouseY);
            return;
        }
        SummonControlAllyPlayerEntry playerEntry = this.context.controlInput.summonControlAllyPlayerEntryAt(mouseX, mouseY);
        if (playerEntry != null) {
            this.renderClippedTooltip(guiGraphics, playerEntry.playerName(), mouseX, mouseY);
            return;
        }
        SummonControlAllyEntry allyEntry = this.context.controlInput.summonControlAllyEntryAt(mouseX, mouseY);
        if (allyEntry == null) {
            return;
        }
        String label = allyEntry.displayName().getString();
        if (!allyEntry.assignedPlayerUuid().isEmpty()) {
            String playerName = allyEntry.assignedPlayerName().isEmpty() ? allyEntry.assignedPlayerUuid() : allyEntry.assignedPlayerName();
            label = label + " \u2192 " + playerName;
            // An assigned summon always gets a two-line tooltip, whatever its width: the full
            // label plus a grey hint line from the translation key.
            List<Component> tooltipLines = List.of(Component.m_237113_(label), Component.m_237115_("screen.jja.technique_management.shikigami_control.double_click_clear").m_130940_(ChatFormatting.GRAY));
            guiGraphics.m_280666_(this.context.screen.managementFont(), tooltipLines, mouseX, mouseY);
            return;
        }
        this.renderClippedTooltip(guiGraphics, label, mouseX, mouseY);
    }

    private void renderClippedTooltip(GuiGraphics guiGraphics, String label, int mouseX, int mouseY) {
        // All other tooltips appear only when the label is wider than the row's text area, that
        // is, when drawRow had to clip it.
        if (this.context.screen.managementFont().m_92895_(label) <= this.context.controlLayout.summonControlRowWidth() - 12) {
            return;
        }
        guiGraphics.m_280557_(this.context.screen.managementFont(), Component.m_237113_(label), mouseX, mouseY);
    }
}
