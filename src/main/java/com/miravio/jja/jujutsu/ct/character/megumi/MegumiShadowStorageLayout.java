/*
 * Computes pixel positions for the storage screen's grid, which holds up to six 9-wide rows of
 * 18-pixel slots. A partly filled row is centred horizontally. slotX and slotY position each slot,
 * and slotX gets its centring shift from visibleSlotsInRow through rowLeftOffset. The frame
 * helpers sit one pixel up and left of each slot.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import net.minecraft.util.Mth;

public final class MegumiShadowStorageLayout {
    private static final int PANEL_WIDTH = 176;
    private static final int SLOTS_PER_ROW = 9;
    /**
     * One slot pitch; nine of them make SLOT_AREA_WIDTH's 162 pixels.
     */
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_X_BASE = 8;
    private static final int SLOT_Y_BASE = 18;
    private static final int SLOT_FRAME_LEFT = 7;
    private static final int SLOT_AREA_WIDTH = 162;

    private MegumiShadowStorageLayout() {
    }

    /**
     * Clamps to 0..54, treats 0 as 1, then rounds up to whole rows limited to 1..6. For example,
     * 10 slots give 2 rows and 0 slots give 1.
     */
    public static int rowCount(int activeSlots) {
        int visibleSlots = Mth.m_14045_(activeSlots, 0, 54);
        visibleSlots = Math.max(1, visibleSlots);
        return Mth.m_14045_((visibleSlots + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW, 1, 6);
    }

    /**
     * With 20 active slots, row 2 starts at index 18 and shows min(9, 2) = 2 slots; row 3 starts
     * past the end and shows 0.
     */
    public static int visibleSlotsInRow(int activeSlots, int row) {
        if (row < 0) {
            return 0;
        }
        int rowStart = row * SLOTS_PER_ROW;
        if (rowStart >= activeSlots) {
            return 0;
        }
        return Math.min(SLOTS_PER_ROW, activeSlots - rowStart);
    }

    /**
     * Slot 19 of 20 sits in row 2, column 1, so x = 8 + 63 + 18 = 89. Full rows add no offset.
     */
    public static int slotX(int activeSlots, int slotIndex) {
        int row = slotIndex / SLOTS_PER_ROW;
        int column = slotIndex % SLOTS_PER_ROW;
        return SLOT_X_BASE + rowLeftOffset(activeSlots, row) + (column * SLOT_SIZE);
    }

    public static int slotY(int slotIndex) {
        return SLOT_Y_BASE + (slotIndex / SLOTS_PER_ROW) * SLOT_SIZE;
    }

    /**
     * Half the row's unused width: with 20 active slots, row 2 shows 2 slots, so the offset is (9
     * - 2) * 18 / 2 = 63.
     */
    public static int rowLeftOffset(int activeSlots, int row) {
        int visibleInRow = visibleSlotsInRow(activeSlots, row);
        return ((SLOTS_PER_ROW - visibleInRow) * SLOT_SIZE) / 2;
    }

    public static int fullPanelWidth() {
        return PANEL_WIDTH;
    }

    public static int slotAreaLeft() {
        return SLOT_FRAME_LEFT;
    }

    public static int slotAreaWidth() {
        return SLOT_AREA_WIDTH;
    }

    public static int rowClusterLeft(int activeSlots, int row) {
        return SLOT_FRAME_LEFT + rowLeftOffset(activeSlots, row);
    }

    public static int rowClusterWidth(int activeSlots, int row) {
        return visibleSlotsInRow(activeSlots, row) * SLOT_SIZE;
    }

    public static int slotFrameX(int activeSlots, int slotIndex) {
        return slotX(activeSlots, slotIndex) - 1;
    }

    public static int slotFrameY(int slotIndex) {
        return slotY(slotIndex) - 1;
    }
}
