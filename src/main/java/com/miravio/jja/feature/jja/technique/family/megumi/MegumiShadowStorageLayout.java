/*
 * Computes pixel positions for a storage grid of up to 54 slots in rows of nine, 18 pixels apart.
 * A short last row is centred by shifting it right. Slot positions, frame positions and row
 * clusters are all built from visibleSlotsInRow and rowLeftOffset.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import net.minecraft.util.Mth;

public final class MegumiShadowStorageLayout {
    private static final int PANEL_WIDTH = 176;
    private static final int SLOTS_PER_ROW = 9;
    private static final int SLOT_SIZE = 18;
    private static final int SLOT_X_BASE = 8;
    private static final int SLOT_Y_BASE = 18;
    private static final int SLOT_FRAME_LEFT = 7;
    /**
     * Nine slots of 18 pixels make 162.
     */
    private static final int SLOT_AREA_WIDTH = 162;

    private MegumiShadowStorageLayout() {
    }

    public static int rowCount(int activeSlots) {
        // Gives at least one row even for zero slots. For example, 20 slots give (20+8)/9 = 3
        // rows.
        int visibleSlots = Math.max(1, Mth.m_14045_(activeSlots, 0, 54));
        return Mth.m_14045_((visibleSlots + SLOTS_PER_ROW - 1) / SLOTS_PER_ROW, 1, 6);
    }

    public static int visibleSlotsInRow(int activeSlots, int row) {
        if (row < 0) {
            return 0;
        }
        int rowStart = row * SLOTS_PER_ROW;
        // Rows at or past the last slot hold nothing. Unlike rowCount, activeSlots is not clamped
        // here.
        if (rowStart >= activeSlots) {
            return 0;
        }
        return Math.min(SLOTS_PER_ROW, activeSlots - rowStart);
    }

    /**
     * For example, with 20 slots, index 19 is row 2, column 1. That row holds 2 slots, so the
     * offset is 63 and x = 8 + 63 + 18 = 89.
     */
    public static int slotX(int activeSlots, int slotIndex) {
        int row = slotIndex / SLOTS_PER_ROW;
        int column = slotIndex % SLOTS_PER_ROW;
        return SLOT_X_BASE + rowLeftOffset(activeSlots, row) + column * SLOT_SIZE;
    }

    public static int slotY(int slotIndex) {
        return SLOT_Y_BASE + (slotIndex / SLOTS_PER_ROW) * SLOT_SIZE;
    }

    // Horizontal shift that centers a partially filled row.
    public static int rowLeftOffset(int activeSlots, int row) {
        // Since 18 is even, the halving is exact: each missing slot shifts the row 9 pixels.
        return (SLOTS_PER_ROW - visibleSlotsInRow(activeSlots, row)) * SLOT_SIZE / 2;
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
        // Starts one pixel left of the first slot's x, the same inset that slotFrameX applies.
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
