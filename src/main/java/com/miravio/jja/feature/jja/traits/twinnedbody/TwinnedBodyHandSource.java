package com.miravio.jja.feature.jja.traits.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;

/**
 * Identifies the logical origin of a held item for twinned body checks.
 *
 * <p>Vanilla uses only {@link #MAIN_HAND} and {@link #OFF_HAND}. The extra hand
 * sources are virtual JJA sources.</p>
 */
public enum TwinnedBodyHandSource {
	MAIN_HAND,
	OFF_HAND,
	EXTRA_RIGHT,
	EXTRA_LEFT;

	public boolean isExtraHand() {
		return this == EXTRA_RIGHT || this == EXTRA_LEFT;
	}

	/**
	 * Returns null for the two vanilla hands.
	 */
	@Nullable
	public TwinnedBodyExtraHand extraHand() {
		return switch (this) {
			case EXTRA_RIGHT -> TwinnedBodyExtraHand.RIGHT;
			case EXTRA_LEFT -> TwinnedBodyExtraHand.LEFT;
			default -> null;
		};
	}

	/**
	 * The extra left hand maps to the off hand and everything else maps to the main hand, matching
	 * TwinnedBodyVirtualHandService.virtualHand.
	 */
	public InteractionHand virtualInteractionHand() {
		return this == OFF_HAND || this == EXTRA_LEFT
			? InteractionHand.OFF_HAND
			: InteractionHand.MAIN_HAND;
	}
}
