/*
 * Computes the panel geometry from the screen size. Card width, height and top come from
 * JjaWindowLayout, and the card is centred horizontally. Tab widths split a capped group width
 * among the visible tabs. List row capacities grow by one row for every 16 px the card height
 * exceeds 248, and each capacity is clamped between a floor and that limit, given the entry count.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.client.gui.JjaWindowLayout;
import com.miravio.jja.client.gui.JjaWindowSkin;

import net.minecraft.world.entity.player.Player;

final class TechniqueManagementScreenLayout {
    static final int TAB_GROUP_WIDTH = 372;
    static final int TAB_HEIGHT = 20;
    static final int TAB_GAP = 0;
    static final int REGISTRATION_ROW_HEIGHT = 18;
    static final int REGISTRATION_ROW_GAP = 1;
    /**
     * A row step of 19 px is one 18 px row plus a 1 px gap.
     */
    static final int REGISTRATION_ROW_STEP = REGISTRATION_ROW_HEIGHT + REGISTRATION_ROW_GAP;

    private final TechniqueManagementScreenContext context;

    TechniqueManagementScreenLayout(TechniqueManagementScreenContext context) {
        this.context = context;
    }

    /**
     * Registration is always counted, so the result is 1 to 3.
     */
    int visibleTabCount() {
        int count = 1;
        if (this.context.controller.hasSetupTab()) {
            count++;
        }
        if (this.context.controller.hasControlTab()) {
            count++;
        }
        return count;
    }

    int tabButtonWidth(int visibleTabCount) {
        return resolveTabButtonWidth(this.cardWidth(), visibleTabCount);
    }

    /**
     * Example: a card 300 px wide with 3 tabs gives min(372, 282) = 282, split 94 px each. A 400
     * px card with 2 tabs hits the 372 cap, giving 186 px each. The count and the result are both
     * floored at 1.
     */
    static int resolveTabButtonWidth(int cardWidth, int visibleTabCount) {
        int safeCount = Math.max(1, visibleTabCount);
        int groupWidth = Math.min(TAB_GROUP_WIDTH, cardWidth - 18);
        return Math.max(1, groupWidth / safeCount);
    }

    int tabGroupX(int tabGroupWidth) {
        return this.cardLeft() + (this.cardWidth() - tabGroupWidth) / 2;
    }

    static int tabButtonY(int cardTop) {
        return JjaWindowSkin.topControlY(cardTop);
    }

    /**
     * The body-health button is 20 px wide and sits directly left of the registration tab, because
     * TAB_GAP is 0.
     */
    static int bodyHealthButtonX(int registrationTabX) {
        return registrationTabX - TAB_GAP - 20;
    }

    /**
     * The area is half-open: x and y are inside, x + width and y + height are outside.
     */
    boolean isMouseOverArea(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    static int resolveCardWidth(int screenWidth) {
        return JjaWindowLayout.width(screenWidth);
    }

    static int resolveCardHeight(int screenHeight) {
        return JjaWindowLayout.height(screenHeight);
    }

    /**
     * screenHeight is not used; the top margin comes from JjaWindowLayout alone, and the bottom
     * margin is a fixed 30.
     */
    static int resolveTopMargin(int screenHeight) {
        return JjaWindowLayout.top();
    }

    static int resolveBottomMargin(int screenHeight) {
        return 30;
    }

    static int registrationVisibleRowCapacity(int cardHeight) {
        return registrationVisibleRowCapacity(10 + extraRows(cardHeight, 16), 10);
    }

    /**
     * The result is the entry count capped by the capacity, but never below 10. Example: capacity
     * 14 with 12 entries gives 12, with 20 entries gives 14, and with 3 entries gives 10.
     */
    static int registrationVisibleRowCapacity(int rowCapacity, int entryCount) {
        return Math.max(10, Math.min(Math.max(entryCount, 0), Math.max(10, rowCapacity)));
    }

    static int behaviorVisibleRowCapacity(
            int cardHeight,
            int visibleCategoryCount,
            boolean naoyaFastFrameVisible
    ) {
        return behaviorVisibleRowCapacity(5 + extraRows(cardHeight, 16), visibleCategoryCount, naoyaFastFrameVisible, 5);
    }

    static int behaviorVisibleRowCapacity(
            int rowCapacity,
            int visibleCategoryCount,
            boolean naoyaFastFrameVisible,
            int entryCount
    ) {
        // Same clamp with a floor of 1. A negative entry count is treated as 0 and then raised to
        // 1.
        return Math.max(1, Math.min(Math.max(entryCount, 0), Math.max(1, rowCapacity)));
    }

    static int summonControlVisibleRowCapacity(int cardHeight) {
        return summonControlVisibleRowCapacity(cardHeight, 7);
    }

    static int summonControlVisibleRowCapacity(int cardHeight, int entryCount) {
        // Example: cardHeight 280 adds 32 / 16 = 2 extra rows, so the cap is 9. Twelve entries
        // give 9, and three entries give the floor of 7.
        return Math.max(7, Math.min(Math.max(entryCount, 0), 7 + extraRows(cardHeight, 16)));
    }

    static int summonControlAllyVisibleRowCapacity(int cardHeight) {
        return summonControlAllyVisibleRowCapacity(cardHeight, 1);
    }

    static int summonControlAllyVisibleRowCapacity(int cardHeight, int entryCount) {
        // The ally list starts at one row and grows with the same extra rows; it is never below 1.
        return Math.max(1, Math.min(Math.max(entryCount, 0), 1 + extraRows(cardHeight, 16)));
    }

    static int listHeight(int rows, int rowStep, int rowHeight) {
        int safeRows = Math.max(1, rows);
        // The trailing gap is subtracted. Example: 5 rows, step 19, height 18 gives 95 - 1 = 94.
        // Zero or negative rows count as 1.
        return safeRows * rowStep - (rowStep - rowHeight);
    }

    static int rowsFitting(int availableHeight, int rowStep, int rowHeight) {
        // Inverse of listHeight. Example: 94 px with height 18 and step 19 gives 1 + 76 / 19 = 5.
        // Any height below one row still gives 1.
        return availableHeight < rowHeight ? 1 : 1 + Math.max(0, availableHeight - rowHeight) / rowStep;
    }

    static int extraRows(int cardHeight, int pixelsPerRow) {
        // Cards 248 px tall or shorter get 0 extra rows. Example: 300 px with 16 px per row gives
        // 52 / 16 = 3.
        return Math.max(0, cardHeight - 248) / pixelsPerRow;
    }

    Player player() {
        // Returns null while managementMinecraft is null; callers must handle that.
        return this.context.screen.managementMinecraft() == null ? null : this.context.screen.managementMinecraft().f_91074_;
    }

    int cardWidth() {
        return resolveCardWidth(this.context.screen.managementWidth());
    }

    int cardHeight() {
        return resolveCardHeight(this.context.screen.managementHeight());
    }

    int cardLeft() {
        // Centres the card horizontally; integer division rounds an odd leftover toward the left.
        return (this.context.screen.managementWidth() - this.cardWidth()) / 2;
    }

    int cardTop() {
        return resolveTopMargin(this.context.screen.managementHeight());
    }
}
