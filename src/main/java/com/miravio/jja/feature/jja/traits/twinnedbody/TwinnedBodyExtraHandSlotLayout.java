/*
 * Fixed screen coordinates for the two extra-hand slots, placed one and two slot spacings to the
 * right of the vanilla offhand slot, with a frame drawn one pixel up and to the left of each.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

/**
 * 额外手槽位在物品栏界面中的坐标。
 */
public final class TwinnedBodyExtraHandSlotLayout {
    public static final int HOTBAR_SLOT_SPACING = 18;
    private static final int VANILLA_OFFHAND_SLOT_X = 77;
    private static final int VANILLA_OFFHAND_SLOT_Y = 62;

    /**
     * 77 + 18 = 95 for the right slot, and 95 + 18 = 113 for the left slot. Both sit at y 62.
     */
    public static final int EXTRA_RIGHT_SLOT_X = VANILLA_OFFHAND_SLOT_X + HOTBAR_SLOT_SPACING;
    public static final int EXTRA_RIGHT_SLOT_Y = VANILLA_OFFHAND_SLOT_Y;
    public static final int EXTRA_LEFT_SLOT_X = EXTRA_RIGHT_SLOT_X + HOTBAR_SLOT_SPACING;
    public static final int EXTRA_LEFT_SLOT_Y = VANILLA_OFFHAND_SLOT_Y;
    public static final int SLOT_FRAME_OFFSET = -1;
    public static final int SLOT_FRAME_SIZE = 18;

    private TwinnedBodyExtraHandSlotLayout() {
    }

    public static int slotX(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_SLOT_X : EXTRA_RIGHT_SLOT_X;
    }

    public static int slotY(TwinnedBodyExtraHand hand) {
        return hand == TwinnedBodyExtraHand.LEFT ? EXTRA_LEFT_SLOT_Y : EXTRA_RIGHT_SLOT_Y;
    }

    /**
     * Example: the right frame starts at 95 - 1 = 94 and 62 - 1 = 61, and spans 18 pixels.
     */
    public static int frameX(TwinnedBodyExtraHand hand) {
        return slotX(hand) + SLOT_FRAME_OFFSET;
    }

    public static int frameY(TwinnedBodyExtraHand hand) {
        return slotY(hand) + SLOT_FRAME_OFFSET;
    }
}
