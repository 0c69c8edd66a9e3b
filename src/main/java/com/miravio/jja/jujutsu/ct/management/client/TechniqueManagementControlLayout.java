/*
 * Computes the geometry of the summon control page. A mode section holds a header and the longer
 * of the two mode lists; an ally section follows with its header and the longer of the player and
 * summon suggestion lists. Positions are stacked from the viewport top using 18-pixel headers,
 * 6-pixel gaps and 19-pixel rows, and one shared scroll offset shifts both sections together.
 * Scroll limits come from the total content height measured against the visible viewport.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.summon.SummonControlMode;

final class TechniqueManagementControlLayout {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementControlLayout(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    int summonControlColumnX(int cardLeft, SummonControlMode mode) {
        return TechniqueManagementPageLayout.columnX(cardLeft, this.context.commonLayout.cardWidth(), mode.id());
    }

    /**
     * The list starts below an 18-pixel header and a 6-pixel gap, so a viewport top of 40 gives
     * 64.
     */
    int summonControlListStartY(int cardTop) {
        return summonControlViewportTop(cardTop) + 18 + 6;
    }

    /**
     * Subtracts the one offset shared by both sections, so scrolling moves all rows and headings
     * together.
     */
    int summonControlScrolledY(int unscrolledY) {
        return unscrolledY - this.context.state.summonControlAllyScrollOffset;
    }

    int summonControlRowWidth() {
        return TechniqueManagementPageLayout.columnWidth(this.context.commonLayout.cardLeft(), this.context.commonLayout.cardWidth());
    }

    /**
     * Sized for the longer mode list so both columns fit; with counts 3 and 1 this is 3 × 19 = 57.
     */
    int summonControlListHeight() {
        return summonControlControlFrameRows() * 19;
    }

    int summonControlAllyListStartY(int cardTop) {
        return summonControlAllyHeaderY(cardTop) + 18 + 6;
    }

    int summonControlAllySectionTop(int cardTop) {
        return summonControlAllyHeaderY(cardTop);
    }

    int summonControlAllyListHeight() {
        return summonControlAllyFrameRows() * 19;
    }

    int summonControlAllyMaxScrollOffset() {
        return summonControlContentMaxScrollOffset();
    }

    /**
     * Returns the count itself, raised to 0 only when negative; the two ally variants below do the
     * same.
     */
    int summonControlVisibleRows(int entryCount) {
        return Math.max(0, entryCount);
    }

    int summonControlControlFrameRows() {
        return summonControlMaxModeEntryCount();
    }

    int summonControlAllyFrameRows() {
        return Math.max(
                this.context.controlController.summonControlAllyPlayerSuggestions().size(),
                this.context.controlController.summonControlAllySummonSuggestions().size());
    }

    int summonControlAllyPlayerVisibleRows(int entryCount) {
        return Math.max(0, entryCount);
    }

    int summonControlAllySummonVisibleRows(int entryCount) {
        return Math.max(0, entryCount);
    }

    int summonControlViewportTop(int cardTop) {
        return TechniqueManagementPageLayout.viewportTop(cardTop);
    }

    int summonControlViewportBottom(int cardTop) {
        return TechniqueManagementPageLayout.viewportBottom(cardTop, this.context.commonLayout.cardHeight());
    }

    int summonControlVisibleViewportHeight() {
        return summonControlViewportBottom(this.context.commonLayout.cardTop()) - summonControlViewportTop(this.context.commonLayout.cardTop());
    }

    /**
     * Spans from the viewport top to 6 pixels below the last ally row, and is at least 1. Example:
     * top 40, mode lists of 3 and 1, 2 players and 4 summons give list start 64, ally header 127
     * and ally list start 151, so the height is 151 + 76 + 6 - 40 = 193.
     */
    int summonControlContentHeight() {
        return Math.max(
                1,
                summonControlAllyListStartY(this.context.commonLayout.cardTop()) + summonControlAllyListHeight() + 6
                        - summonControlViewportTop(this.context.commonLayout.cardTop()));
    }

    int summonControlContentMaxScrollOffset() {
        return TechniqueManagementPageLayout.maxScroll(summonControlContentHeight(), summonControlVisibleViewportHeight());
    }

    boolean isMouseOverSummonControlViewport(double mouseX, double mouseY) {
        int left = TechniqueManagementPageLayout.contentLeft(this.context.commonLayout.cardLeft());
        int right = TechniqueManagementPageLayout.contentRight(this.context.commonLayout.cardLeft(), this.context.commonLayout.cardWidth());
        return this.context.commonLayout.isMouseOverArea(
                mouseX,
                mouseY,
                left,
                summonControlViewportTop(this.context.commonLayout.cardTop()),
                right - left,
                summonControlVisibleViewportHeight());
    }

    /**
     * The 6-pixel-wide bar counts only when there is something to scroll.
     */
    boolean isMouseOverSummonControlContentScrollBar(double mouseX, double mouseY) {
        return summonControlContentMaxScrollOffset() > 0
                && this.context.commonLayout.isMouseOverArea(
                mouseX,
                mouseY,
                TechniqueManagementPageLayout.scrollbarX(this.context.commonLayout.cardLeft(), this.context.commonLayout.cardWidth()),
                summonControlViewportTop(this.context.commonLayout.cardTop()),
                6,
                summonControlVisibleViewportHeight());
    }

    /**
     * True inside the viewport at or below the point where the ally list starts after scrolling.
     */
    boolean isMouseOverSummonControlAllyList(double mouseX, double mouseY) {
        return isMouseOverSummonControlViewport(mouseX, mouseY)
                && mouseY >= summonControlScrolledY(summonControlAllyListStartY(this.context.commonLayout.cardTop()));
    }

    int summonControlMaxModeEntryCount() {
        return Math.max(
                this.context.controlController.summonControlEntriesFor(SummonControlMode.DEFAULT).size(),
                this.context.controlController.summonControlEntriesFor(SummonControlMode.FOLLOW).size());
    }

    /**
     * Follows the mode list after a 6-pixel gap.
     */
    int summonControlAllyHeaderY(int cardTop) {
        return summonControlListStartY(cardTop) + summonControlListHeight() + 6;
    }

    int summonControlAllySuggestionStartY(int cardTop) {
        return summonControlAllyListStartY(cardTop);
    }

    // Keeps a heading pinned to the viewport top until the next heading pushes it up.
    int stickyHeadingY(int naturalY, int nextHeadingY) {
        int top = summonControlViewportTop(this.context.commonLayout.cardTop());
        int y = Math.max(top, summonControlScrolledY(naturalY));
        // Example: with top 40 and scroll offset 100, a heading at natural 127 is drawn at 40.
        // Once the next heading scrolls above 58 it pushes this one up, for instance to 32 when
        // the next heading reaches 50.
        return Math.min(y, summonControlScrolledY(nextHeadingY) - 18);
    }
}
