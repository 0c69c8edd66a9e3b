package com.miravio.jja.combat.damage;

import java.util.Locale;

import javax.annotation.Nullable;

/** Physical attack shape derived from an animation name. */
public enum PhysicalStrikeKind {
	UNKNOWN,
	PUNCH,
	KICK;

	/**
	 * Returns UNKNOWN for null or blank names; otherwise matches on the lower-cased name.
	 */
	public static PhysicalStrikeKind fromAnimationName(@Nullable String animationName) {
		if (animationName == null || animationName.isBlank()) {
			return UNKNOWN;
		}

		String normalized = animationName.toLowerCase(Locale.ROOT);
		// Kick is tested before punch, so "punch_kick" and "combo_kick" both resolve to KICK
		// rather than PUNCH.
		if (normalized.startsWith("kick_") || normalized.endsWith("_kick") || normalized.contains("_kick_")) {
			return KICK;
		}

		// Any name starting with "combo" counts as a punch, including "comboFinisher", which has
		// no underscore.
		return normalized.startsWith("punch_") || normalized.startsWith("combo") ? PUNCH : UNKNOWN;
	}
}
