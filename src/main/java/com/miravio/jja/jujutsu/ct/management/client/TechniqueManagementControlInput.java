/*
 * Turns mouse input on the summon control page into calls on the control controller and into
 * updates of the pointer, drag and scroll fields in the shared state. A left click is hit-tested
 * in a fixed order: scroll bar, mode rows, player rows, summon rows, then empty viewport. Pressing
 * an assigned summon records its row so that a later drag can drop it onto a player row, and the
 * release finishes or cancels that drop. Row hit tests turn list indices into scrolled screen
 * positions through the layout and count only the part of a row inside the viewport.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlAllyPlayerEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlEntry;
import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;

import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.screens.Screen;

final class TechniqueManagementControlInput {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementControlInput(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    boolean handleControlMouseClicked(double mouseX, double mouseY, int button) {
        // Only the left button acts, and nothing is handled while the active curse technique id is
        // 0.
        if (button != 0 || this.context.state.commonState.activeCurseTechniqueId() == 0) {
            return false;
        }
        // The scroll bar is tested first, so a press on it starts dragging the thumb instead of
        // reaching rows beneath it.
        if (this.context.controlLayout.isMouseOverSummonControlContentScrollBar(mouseX, mouseY)) {
            this.context.state.summonControlContentScrollDragging = true;
            updateControlContentScrollOffsetFromMouseY(mouseY);
            return true;
        }
        // Each mode has its own column, and clicking a row there moves that entry to the opposite
        // mode.
        for (SummonControlMode mode : SummonControlMode.values()) {
            SummonControlEntry entry = summonControlEntryAt(mouseX, mouseY, mode);
            if (entry != null) {
                this.context.controlController.sendSummonControlAssignment(entry, mode.opposite());
                return true;
            }
        }
        SummonControlAllyPlayerEntry player = summonControlAllyPlayerEntryAt(mouseX, mouseY);
        if (player != null) {
            this.context.controlController.selectControlAllyPlayer(player);
            return true;
        }
        SummonControlAllyEntry entity = summonControlAllyEntryAt(mouseX, mouseY);
        if (entity != null) {
            // Only summons that already have a player take part in dragging and double clicks;
            // unassigned summons go straight to selection.
            if (!entity.assignedPlayerUuid().isEmpty()) {
                long now = Util.m_137550_();
                // A double click on an assigned summon clears its assignment.
                if (entity.entityUuid().equals(this.context.state.controlLastEntityClickUuid)
                        && now - this.context.state.controlLastEntityClickTime < 250L) {
                    // The pair must be on the same summon and under 250 ms apart. The pointer and
                    // selection are then reset, so the second click starts no drag or range.
                    this.context.controlController.sendSummonControlAllyAssignment(entity, "");
                    clearPointer();
                    this.context.controlController.clearSelection();
                    return true;
                }
                // Stores this click as the first of a possible double click and captures the row
                // for a possible drag.
                this.context.state.controlLastEntityClickUuid = entity.entityUuid();
                this.context.state.controlLastEntityClickTime = now;
                captureAssignedEntity(entity, mouseX, mouseY);
            }
            // When Screen.m_96638_() returns true the summon becomes a range anchor; otherwise it
            // is a single selection.
            if (Screen.m_96638_()) {
                this.context.controlController.selectControlAllyRangeAnchor(entity);
            } else {
                this.context.controlController.selectControlAllyEntity(entity);
            }
            return true;
        }
        // A click on empty space inside the viewport cancels any selection and press, and is
        // consumed.
        if (this.context.controlLayout.isMouseOverSummonControlViewport(mouseX, mouseY)) {
            this.context.controlController.clearSelection();
            clearPointer();
            return true;
        }
        return false;
    }

    /**
     * Does nothing without a captured press. The drag begins once the pointer leaves the pressed
     * row's recorded 18-pixel-high rectangle and stays begun until the pointer is cleared, so
     * small moves within the row do not start it. Hovering a player row makes it the drop target,
     * except for the player the summon already belongs to.
     */
    boolean handleControlMouseDragged(double mouseX, double mouseY, int button) {
        if (button != 0 || this.context.state.controlPressedEntityUuid.isEmpty()) {
            return false;
        }
        if (!this.context.state.controlPressedEntityDragged
                && !this.context.commonLayout.isMouseOverArea(
                mouseX,
                mouseY,
                this.context.state.controlPressedRowX,
                this.context.state.controlPressedRowY,
                this.context.state.controlPressedRowWidth,
                18)) {
            this.context.state.controlPressedEntityDragged = true;
        }
        if (!this.context.state.controlPressedEntityDragged) {
            return false;
        }
        SummonControlAllyPlayerEntry target = summonControlAllyPlayerEntryAt(mouseX, mouseY);
        this.context.state.controlDropPlayerUuid = target == null
                || target.playerUuid().equals(this.context.state.controlPressedAssignedPlayerUuid)
                ? ""
                : target.playerUuid();
        return true;
    }

    /**
     * On release after a drag, the summon goes to the drop target. With no target it is unassigned
     * only if the pointer is off every player row, so releasing over its own player changes
     * nothing. The pointer is cleared on every left release that had a press, dragged or not.
     */
    boolean handleControlMouseReleased(double mouseX, double mouseY, int button) {
        if (button != 0 || this.context.state.controlPressedEntityUuid.isEmpty()) {
            return false;
        }
        if (this.context.state.controlPressedEntityDragged) {
            String entityUuid = this.context.state.controlPressedEntityUuid;
            this.context.state.controlState.entityEntries().stream()
                    .filter(entry -> entry.entityUuid().equals(entityUuid))
                    .findFirst()
                    .ifPresent(entry -> {
                        String target = this.context.state.controlDropPlayerUuid;
                        if (!target.isEmpty()) {
                            this.context.controlController.sendSummonControlAllyAssignment(entry, target);
                        } else if (summonControlAllyPlayerEntryAt(mouseX, mouseY) == null) {
                            this.context.controlController.sendSummonControlAllyAssignment(entry, "");
                        }
                    });
            this.context.controlController.clearSelection();
        }
        clearPointer();
        return true;
    }

    /**
     * Each notch moves 9 pixels, and positive scrollY scrolls up toward 0. Scrolling is ignored
     * during a drag, and it returns false at either bound because the offset does not change.
     */
    boolean handleControlMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0.0 || this.context.state.controlPressedEntityDragged) {
            return false;
        }
        return this.context.controlLayout.isMouseOverSummonControlViewport(mouseX, mouseY)
                && setControlContentScrollOffset(this.context.state.summonControlAllyScrollOffset + (scrollY > 0.0 ? -9 : 9));
    }

    /**
     * Returns the first row under the pointer in this mode's column, or null.
     */
    SummonControlEntry summonControlEntryAt(double mouseX, double mouseY, SummonControlMode mode) {
        List<SummonControlEntry> entries = this.context.controlController.summonControlEntriesFor(mode);
        int x = this.context.controlLayout.summonControlColumnX(this.context.commonLayout.cardLeft(), mode);
        int y = this.context.controlLayout.summonControlListStartY(this.context.commonLayout.cardTop());
        for (int index = 0; index < entries.size(); index++) {
            if (isRowAt(mouseX, mouseY, x, scrolledRowY(y, index))) {
                return entries.get(index);
            }
        }
        return null;
    }

    /**
     * Player suggestions sit in the DEFAULT mode's column and summon suggestions in the FOLLOW
     * column, both starting at the same Y, so the two lists stand side by side.
     */
    SummonControlAllyPlayerEntry summonControlAllyPlayerEntryAt(double mouseX, double mouseY) {
        List<SummonControlAllyPlayerEntry> entries = this.context.controlController.summonControlAllyPlayerSuggestions();
        int x = this.context.controlLayout.summonControlColumnX(this.context.commonLayout.cardLeft(), SummonControlMode.DEFAULT);
        int y = this.context.controlLayout.summonControlAllySuggestionStartY(this.context.commonLayout.cardTop());
        for (int index = 0; index < entries.size(); index++) {
            if (isRowAt(mouseX, mouseY, x, scrolledRowY(y, index))) {
                return entries.get(index);
            }
        }
        return null;
    }

    SummonControlAllyEntry summonControlAllyEntryAt(double mouseX, double mouseY) {
        List<SummonControlAllyEntry> entries = this.context.controlController.summonControlAllySummonSuggestions();
        int x = this.context.controlLayout.summonControlColumnX(this.context.commonLayout.cardLeft(), SummonControlMode.FOLLOW);
        int y = this.context.controlLayout.summonControlAllySuggestionStartY(this.context.commonLayout.cardTop());
        for (int index = 0; index < entries.size(); index++) {
            if (isRowAt(mouseX, mouseY, x, scrolledRowY(y, index))) {
                return entries.get(index);
            }
        }
        return null;
    }

    /**
     * Rows are 19 pixels apart but 18 high, which leaves a one-pixel gap that hits nothing.
     * Example: start 100, index 2 and scroll offset 10 give 100 + 38 - 10 = 128.
     */
    private int scrolledRowY(int naturalStartY, int index) {
        return this.context.controlLayout.summonControlScrolledY(naturalStartY + index * 19);
    }

    // Hit test limited to the part of the row that is visible inside the viewport.
    private boolean isRowAt(double mouseX, double mouseY, int x, int y) {
        int top = this.context.controlLayout.summonControlViewportTop(this.context.commonLayout.cardTop());
        int bottom = this.context.controlLayout.summonControlViewportBottom(this.context.commonLayout.cardTop());
        // Example: with viewport top 50, a row at y 40 accepts mouseY only from 50 up to 57, the
        // row's visible part.
        return y < bottom
                && y + 18 > top
                && mouseY >= Math.max(y, top)
                && mouseY < Math.min(y + 18, bottom)
                && mouseX >= x
                && mouseX < x + this.context.controlLayout.summonControlRowWidth();
    }

    /**
     * Records the row's screen rectangle and the grab point inside it. The drag handler tests the
     * pointer against this rectangle, and the stored assigned player is excluded as a drop target.
     */
    private void captureAssignedEntity(SummonControlAllyEntry entry, double mouseX, double mouseY) {
        int index = this.context.controlController.summonControlAllyEntryIndex(
                entry.entityUuid(),
                this.context.controlController.summonControlAllySummonSuggestions());
        int x = this.context.controlLayout.summonControlColumnX(this.context.commonLayout.cardLeft(), SummonControlMode.FOLLOW);
        int naturalY = this.context.controlLayout.summonControlAllySuggestionStartY(this.context.commonLayout.cardTop());
        int y = scrolledRowY(naturalY, index);
        this.context.state.controlPressedEntityUuid = entry.entityUuid();
        this.context.state.controlPressedAssignedPlayerUuid = entry.assignedPlayerUuid();
        this.context.state.controlPressedRowX = x;
        this.context.state.controlPressedRowY = y;
        this.context.state.controlPressedRowWidth = this.context.controlLayout.summonControlRowWidth();
        this.context.state.controlPressedGrabOffsetX = mouseX - x;
        this.context.state.controlPressedGrabOffsetY = mouseY - y;
    }

    /**
     * Leaves the last-click UUID and time in place, so a following click can still count as a
     * double click.
     */
    void clearPointer() {
        this.context.state.controlPressedEntityUuid = "";
        this.context.state.controlPressedAssignedPlayerUuid = "";
        this.context.state.controlPressedEntityDragged = false;
        this.context.state.controlDropPlayerUuid = "";
    }

    /**
     * Keeps the offset between 0 and the current maximum, for use after the content shrinks; a
     * maximum below 0 yields 0.
     */
    void clampControlAllyScrollOffset() {
        this.context.state.summonControlAllyScrollOffset = Math.max(
                0,
                Math.min(this.context.state.summonControlAllyScrollOffset, this.context.controlLayout.summonControlContentMaxScrollOffset()));
    }

    /**
     * Returns true only when the clamped offset differs from the stored one, so callers can tell
     * whether anything moved.
     */
    boolean setControlContentScrollOffset(int offset) {
        int clamped = Math.max(0, Math.min(offset, this.context.controlLayout.summonControlContentMaxScrollOffset()));
        if (clamped == this.context.state.summonControlAllyScrollOffset) {
            return false;
        }
        this.context.state.summonControlAllyScrollOffset = clamped;
        return true;
    }

    /**
     * With nothing to scroll, the offset is reset to 0. Otherwise the thumb height follows from
     * the viewport and content heights. The track left for the thumb, at least 0, is passed with
     * the press position to the setup page's shared conversion.
     */
    void updateControlContentScrollOffsetFromMouseY(double mouseY) {
        int maxScroll = this.context.controlLayout.summonControlContentMaxScrollOffset();
        if (maxScroll <= 0) {
            this.context.state.summonControlAllyScrollOffset = 0;
            return;
        }
        int top = this.context.controlLayout.summonControlViewportTop(this.context.commonLayout.cardTop());
        int height = this.context.controlLayout.summonControlVisibleViewportHeight();
        int thumb = TechniqueManagementPageLayout.thumbHeight(height, this.context.controlLayout.summonControlContentHeight());
        this.context.state.summonControlAllyScrollOffset = this.context.setupInput.scrollOffsetFromMouseY(
                mouseY,
                top,
                thumb,
                maxScroll,
                Math.max(0, height - thumb));
    }
}
