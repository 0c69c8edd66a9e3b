/*
 * Each extra hand has a fixed slot index, 0 for right and 1 for left, and a body part on which its
 * usability depends.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.player.health.body.BodyPart;

import javax.annotation.Nullable;

/**
 * Twinned Body 额外手标识，对应额外臂部位。
 */
public enum TwinnedBodyExtraHand {
    RIGHT(0, BodyPart.RIGHT_EXTRA_ARM),
    LEFT(1, BodyPart.LEFT_EXTRA_ARM);

    private final int slot;
    private final BodyPart bodyPart;

    TwinnedBodyExtraHand(int slot, BodyPart bodyPart) {
        this.slot = slot;
        this.bodyPart = bodyPart;
    }

    public int slot() {
        return this.slot;
    }

    public BodyPart bodyPart() {
        return this.bodyPart;
    }

    /**
     * Returns null for null or any body part other than the two extra arms.
     */
    @Nullable
    public static TwinnedBodyExtraHand fromBodyPart(@Nullable BodyPart bodyPart) {
        if (bodyPart == RIGHT.bodyPart) {
            return RIGHT;
        }
        if (bodyPart == LEFT.bodyPart) {
            return LEFT;
        }
        return null;
    }

    /**
     * Only slot 1 maps to LEFT. Every other index maps to RIGHT, so slot 0, slot 5 and slot -1 all
     * give RIGHT.
     */
    public static TwinnedBodyExtraHand bySlot(int slot) {
        return slot == LEFT.slot ? LEFT : RIGHT;
    }
}
