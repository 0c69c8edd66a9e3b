/*
 * Handles mouse clicks and wheel turns for the setup page's vertical scrolling. Both keep
 * context.state.setupContentScrollOffset between 0 and the layout's maximum. A left click on the
 * scroll bar sets the dragging flag and jumps the offset so the thumb centers on the cursor, while
 * each wheel step moves 9 pixels. When the offset changes, widget positions are recomputed through
 * context.widgets.
 */
package com.miravio.jja.jujutsu.ct.management.client;

final class TechniqueManagementSetupInput {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementSetupInput(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * Reacts only to button 0, and only while an active technique id other than 0 is set. Clicks
     * elsewhere return false.
     */
    boolean handleSetupMouseClicked(double mouseX, double mouseY, int button) {
        if (button != 0 || context.state.commonState.activeCurseTechniqueId() == 0) {
            return false;
        }
        if (context.setupLayout.isMouseOverSetupContentScrollBar(mouseX, mouseY)) {
            // Sets the dragging flag so later drag handling can keep moving the thumb; the offset
            // also jumps to the click position right away.
            context.state.setupContentScrollDragging = true;
            updateSetupContentScrollOffsetFromMouseY(mouseY);
            context.widgets.updateSetupWidgetPositions();
            return true;
        }
        return false;
    }

    boolean handleSetupMouseScrolled(double mouseX, double mouseY, double scrollY) {
        if (scrollY == 0D) {
            return false;
        }
        if (context.setupLayout.isMouseOverSetupViewport(mouseX, mouseY)) {
            // A positive scrollY moves content up by 9 pixels, a negative one down by 9. Example:
            // at offset 5, a positive step gives -4, which is clamped to 0.
            int direction = scrollY > 0D ? -9 : 9;
            boolean changed = setSetupContentScrollOffset(context.state.setupContentScrollOffset + direction);
            if (changed) {
                context.widgets.updateSetupWidgetPositions();
            }
            // Returns false when clamping leaves the offset unchanged, as at offset 0 with a
            // positive step.
            return changed;
        }
        return false;
    }

    /**
     * Pulls the stored offset back inside 0 to the current maximum. This matters after the content
     * shrinks and the maximum falls below the old offset.
     */
    void clampSetupContentScrollOffset() {
        int maxScrollOffset = context.setupLayout.setupContentMaxScrollOffset();
        if (context.state.setupContentScrollOffset < 0) {
            context.state.setupContentScrollOffset = 0;
        } else if (context.state.setupContentScrollOffset > maxScrollOffset) {
            context.state.setupContentScrollOffset = maxScrollOffset;
        }
    }

    /**
     * Clamps to 0 through the maximum and writes only when the value differs. The boolean tells
     * callers whether widgets need moving.
     */
    boolean setSetupContentScrollOffset(int offset) {
        int maxScrollOffset = context.setupLayout.setupContentMaxScrollOffset();
        int clampedOffset = Math.max(0, Math.min(offset, maxScrollOffset));
        if (clampedOffset == context.state.setupContentScrollOffset) {
            return false;
        }
        context.state.setupContentScrollOffset = clampedOffset;
        return true;
    }

    /**
     * Without a scroll range, or when the thumb fills the whole track, the offset is reset to 0
     * rather than divided by zero.
     */
    void updateSetupContentScrollOffsetFromMouseY(double mouseY) {
        int maxScrollOffset = context.setupLayout.setupContentMaxScrollOffset();
        if (maxScrollOffset <= 0) {
            context.state.setupContentScrollOffset = 0;
            return;
        }

        int trackTop = context.setupLayout.setupViewportTop(context.commonLayout.cardTop());
        int trackHeight = context.setupLayout.setupVisibleViewportHeight();
        int thumbHeight = TechniqueManagementPageLayout.thumbHeight(trackHeight, context.setupLayout.setupContentHeight());
        int draggableHeight = Math.max(0, trackHeight - thumbHeight);
        if (draggableHeight == 0) {
            context.state.setupContentScrollOffset = 0;
            return;
        }

        context.state.setupContentScrollOffset = scrollOffsetFromMouseY(mouseY, trackTop, thumbHeight, maxScrollOffset, draggableHeight);
    }

    /**
     * Maps the thumb center to the cursor. Example: track top 100, thumb 20, max 200 and draggable
     * 80 give mouseY 150 → 150 - 100 - 10 = 40 → 40 × 200 / 80 = 100. The result is clamped to 0
     * through max.
     */
    int scrollOffsetFromMouseY(double mouseY, int trackTop, int thumbHeight, int maxScrollOffset, int draggableHeight) {
        double relativeY = mouseY - trackTop - thumbHeight / 2.0D;
        int newOffset = (int) Math.round(relativeY * maxScrollOffset / draggableHeight);
        return newOffset < 0 ? 0 : Math.min(newOffset, maxScrollOffset);
    }
}
