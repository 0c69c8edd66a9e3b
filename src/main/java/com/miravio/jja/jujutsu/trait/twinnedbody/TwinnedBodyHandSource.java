/*
 * Names the four places a held item can come from: the main and off hand, plus the two extra
 * hands. extraHand maps only the extra sources to a TwinnedBodyExtraHand and gives null for the
 * others.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;

enum TwinnedBodyHandSource {
    MAIN_HAND,
    OFF_HAND,
    EXTRA_RIGHT,
    EXTRA_LEFT;

    public boolean isExtraHand() {
        return this == EXTRA_RIGHT || this == EXTRA_LEFT;
    }

    @Nullable
    public TwinnedBodyExtraHand extraHand() {
        return switch (this) {
            case EXTRA_RIGHT -> TwinnedBodyExtraHand.RIGHT;
            case EXTRA_LEFT -> TwinnedBodyExtraHand.LEFT;
            default -> null;
        };
    }

    public InteractionHand virtualInteractionHand() {
        // EXTRA_RIGHT counts as MAIN_HAND and EXTRA_LEFT as OFF_HAND.
        return this == OFF_HAND || this == EXTRA_LEFT ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }
}
