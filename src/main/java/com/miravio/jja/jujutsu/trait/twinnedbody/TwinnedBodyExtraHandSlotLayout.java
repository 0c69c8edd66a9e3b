/*
 * Fixed screen coordinates for the two extra-hand slots and their frames, laid out in one row to
 * the right of the base point (77, 62). For example, RIGHT sits at x 77 + 18 = 95 and LEFT at 77 +
 * 36 = 113, and both use y 62.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

public final class TwinnedBodyExtraHandSlotLayout {
    public static final int HOTBAR_SLOT_SPACING = 18;

    private static final int VANILLA_OFFHAND_SLOT_X = 77;
    private static final int VANILLA_OFFHAND_SLOT_Y = 62;

    public static final int EXTRA_RIGHT_SLOT_X = VANILLA_OFFHAND_SLOT_X + HOTBAR_SLOT_SPACING;
    public static final int EXTRA_RIGHT_SLOT_Y = VANILLA_OFFHAND_SLOT_Y;
    public static final int EXTRA_LEFT_SLOT_X = VANILLA_OFFHAND_SLOT_X + HOTBAR_SLOT_SPACING * 2;
    public static final int EXTRA_LEFT_SLOT_Y = VANILLA_OFFHAND_SLOT_Y;

    /**
     * A frame starts one pixel up and left of its slot, so the RIGHT frame is at (94, 61) and is
     * 18 wide.
     */
    public static final int SLOT_FRAME_OFFSET = -1;
    public static final int SLOT_FRAME_SIZE = HOTBAR_SLOT_SPACING;

    private TwinnedBodyExtraHandSlotLayout() {
    }

    public static int slotX(TwinnedBodyExtraHand hand) {
        // Any hand that is not LEFT, null included, gets the RIGHT coordinates.
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_SLOT_X : EXTRA_RIGHT_SLOT_X;
    }

    public static int slotY(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_SLOT_Y : EXTRA_RIGHT_SLOT_Y;
    }

    public static int frameX(TwinnedBodyExtraHand hand) {
        return slotX(hand) + SLOT_FRAME_OFFSET;
    }

    public static int frameY(TwinnedBodyExtraHand hand) {
        return slotY(hand) + SLOT_FRAME_OFFSET;
    }
}
