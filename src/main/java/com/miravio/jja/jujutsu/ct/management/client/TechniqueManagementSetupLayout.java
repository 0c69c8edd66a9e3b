/*
 * Computes pixel positions for the setup page from the shared context. A table of visible setting
 * categories uses 19-pixel rows, the behavior list below it is as tall as the fuller slot column,
 * and optional domain imbue and bottom sections are placed through context.domainLayout. Y values
 * are computed unscrolled, and setupScrolledY subtracts the shared offset. Content height measured
 * against the visible viewport height gives the maximum scroll offset used by the input handler
 * and the scroll bar hit test.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.management.TechniqueBranchSlot;
import com.miravio.jja.jujutsu.ct.management.TechniqueSettingCategory;

final class TechniqueManagementSetupLayout {
    private final TechniqueManagementScreenContext context;

    TechniqueManagementSetupLayout(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * Counts only visible categories, in CATEGORIES order. A hidden or absent category returns 0
     * and so shares the first row's position.
     */
    int setupTableRowIndex(TechniqueSettingCategory category) {
        int row = 0;
        for (TechniqueSettingCategory candidate : TechniqueManagementScreenState.CATEGORIES) {
            if (!context.state.settingState.isVisible(candidate)) {
                continue;
            }
            if (candidate == category) {
                return row;
            }
            row++;
        }
        return 0;
    }

    /**
     * The slot id is used as the column index passed to the page layout.
     */
    int setupTableColumnX(int cardLeft, TechniqueBranchSlot slot) {
        return TechniqueManagementPageLayout.columnX(cardLeft, context.commonLayout.cardWidth(), slot.id());
    }

    int setupTableRowY(int cardTop, TechniqueSettingCategory category) {
        return branchControlsTop(cardTop) + setupTableRowIndex(category) * 19;
    }

    int setupScrolledY(int unscrolledY) {
        return unscrolledY - context.state.setupContentScrollOffset;
    }

    int setupBehaviorColumnX(int cardLeft, TechniqueBranchSlot slot) {
        return setupTableColumnX(cardLeft, slot);
    }

    /**
     * Example: viewport top 40 with 3 visible categories gives 40 + 24 + 57 + 6 = 127.
     */
    int setupBehaviorListStartY(int cardTop) {
        return branchControlsTop(cardTop)
                + context.state.settingState.visibleCategoryCount() * 19
                + 6;
    }

    /**
     * With no branch section this collapses to the viewport top. Otherwise the list takes as many
     * 19-pixel rows as the slot with more entries.
     */
    int setupAfterBranchY(int cardTop) {
        if (!setupBranchVisible()) {
            return setupViewportTop(cardTop);
        }
        int rows = behaviorMaxSlotEntryCount();
        return setupBehaviorListStartY(cardTop) + rows * 19;
    }

    int setupBehaviorRowWidth() {
        return TechniqueManagementPageLayout.columnWidth(context.commonLayout.cardLeft(), context.commonLayout.cardWidth());
    }

    int setupTableButtonWidth() {
        return setupBehaviorRowWidth();
    }

    int setupPaneBottom(int cardTop) {
        return setupViewportBottom(cardTop);
    }

    /**
     * The branch section ends where domain imbue starts when that section is shown, and after the
     * behavior rows otherwise.
     */
    int setupBranchSectionBottom(int cardTop) {
        return context.domainLayout.setupDomainImbueVisible()
                ? context.domainLayout.setupDomainImbueSectionTop(cardTop)
                : setupAfterBranchY(cardTop);
    }

    boolean setupBranchVisible() {
        return context.state.settingState.hasBranchSection();
    }

    int setupViewportTop(int cardTop) {
        return TechniqueManagementPageLayout.viewportTop(cardTop);
    }

    int setupViewportBottom(int cardTop) {
        return TechniqueManagementPageLayout.viewportBottom(cardTop, context.commonLayout.cardHeight());
    }

    int setupVisibleViewportHeight() {
        return setupViewportBottom(context.commonLayout.cardTop()) - setupViewportTop(context.commonLayout.cardTop());
    }

    /**
     * Floored at 1, so the height is never zero or negative when the content ends at or above the
     * viewport top.
     */
    int setupContentHeight() {
        return Math.max(1, setupContentBottom(context.commonLayout.cardTop()) - setupViewportTop(context.commonLayout.cardTop()));
    }

    /**
     * Each later section that is shown replaces the bottom, so the last visible one decides it,
     * and 6 pixels of padding are added.
     */
    int setupContentBottom(int cardTop) {
        int bottom = setupAfterBranchY(cardTop);
        if (context.domainLayout.setupDomainImbueVisible()) {
            bottom = context.domainLayout.setupDomainImbueSectionBottom(cardTop);
        }
        if (context.domainLayout.setupBottomControlsVisible()) {
            bottom = context.domainLayout.setupExtraToggleListStartY(cardTop) + context.domainLayout.setupBottomSectionHeight();
        }
        return bottom + 6;
    }

    int setupContentMaxScrollOffset() {
        return TechniqueManagementPageLayout.maxScroll(setupContentHeight(), setupVisibleViewportHeight());
    }

    /**
     * Covers the content width and the visible viewport height, so wheel turns over the header
     * area are ignored.
     */
    boolean isMouseOverSetupViewport(double mouseX, double mouseY) {
        int left = TechniqueManagementPageLayout.contentLeft(context.commonLayout.cardLeft());
        int right = TechniqueManagementPageLayout.contentRight(context.commonLayout.cardLeft(), context.commonLayout.cardWidth());
        return context.commonLayout.isMouseOverArea(
                mouseX,
                mouseY,
                left,
                setupViewportTop(context.commonLayout.cardTop()),
                right - left,
                setupVisibleViewportHeight());
    }

    /**
     * Hit area is a 6-pixel-wide strip covering the viewport height. There is none when nothing
     * can scroll.
     */
    boolean isMouseOverSetupContentScrollBar(double mouseX, double mouseY) {
        if (setupContentMaxScrollOffset() <= 0) {
            return false;
        }
        return context.commonLayout.isMouseOverArea(
                mouseX,
                mouseY,
                TechniqueManagementPageLayout.scrollbarX(context.commonLayout.cardLeft(), context.commonLayout.cardWidth()),
                setupViewportTop(context.commonLayout.cardTop()),
                6,
                setupVisibleViewportHeight());
    }

    int behaviorMaxSlotEntryCount() {
        return Math.max(
                context.setupController.behaviorEntriesFor(TechniqueBranchSlot.BASE).size(),
                context.setupController.behaviorEntriesFor(TechniqueBranchSlot.BRANCH).size());
    }

    /**
     * Keeps a heading pinned at the viewport top while its section scrolls, and pushes it up to
     * stay 18 pixels above the next heading. Example: top 40, natural 60, next 100, offset 50
     * gives max(40, 10) = 40, then min(40, 50 - 18) = 32.
     */
    int stickyHeadingY(int naturalY, int nextHeadingY) {
        int top = setupViewportTop(context.commonLayout.cardTop());
        int y = Math.max(top, setupScrolledY(naturalY));
        return Math.min(y, setupScrolledY(nextHeadingY) - 18);
    }

    /**
     * Leaves 18 + 6 pixels above the first table row.
     */
    private int branchControlsTop(int cardTop) {
        return setupViewportTop(cardTop)
                + 18
                + 6;
    }
}
