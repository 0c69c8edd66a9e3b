/*
 * Turns a part's health, max health and absorption into heart slots in rows of eight, each with a
 * health and an absorption fill. normal caps the slots and, above a health threshold, shows a
 * fixed number of hearts plus an overflow figure; expanded gives one slot per two max health,
 * uncapped.
 */
package com.miravio.jja.jujutsu.body.client;

import com.miravio.jja.jujutsu.body.BodyPart;

import java.util.ArrayList;
import java.util.List;

final class PartHealthHeartLayout {
	static final int HEARTS_PER_ROW = 8;

	/** Maximum heart slots in the normal layout (three rows). */
	static final int NORMAL_MAX_SLOTS = 24;

	/** HP drawn as hearts in summarized mode; the rest is reported as overflow. */
	static final int SUMMARY_BASE_HP = 44;

	/** Displayed HP above this switches to the summarized BASE + N layout. */
	static final int SUMMARY_THRESHOLD_HP = 48;

	static final int SUMMARY_SLOTS = SUMMARY_BASE_HP / 2;

	enum Fill {
		EMPTY,
		HALF,
		FULL
	}

	record Heart(int slot, int column, int row, Fill health, Fill absorption) {
	}

	record Layout(List<Heart> hearts, int overflowHp, boolean hardcore) {
		int rowCount() {
			// Ceiling division: 17 hearts give (17 + 7) / 8 = 3 rows.
			return (hearts.size() + HEARTS_PER_ROW - 1) / HEARTS_PER_ROW;
		}

		int slotsInRow(int row) {
			int first = row * HEARTS_PER_ROW;
			return Math.max(0, Math.min(HEARTS_PER_ROW, hearts.size() - first));
		}

		boolean summarized() {
			return overflowHp > 0;
		}
	}

	private PartHealthHeartLayout() {
	}

	static Layout normal(BodyPart part, float health, float maxHealth, float absorption) {
		int hp = displayedHp(health);
		boolean summarized = hp > SUMMARY_THRESHOLD_HP;
		// Summarizing depends on current hp, not max: health 50 gives hp 50 > 48, so 22 slots and
		// overflow 6; health 30 with max 80 gives min(24, 40) = 24 slots.
		int slots = summarized ? SUMMARY_SLOTS : Math.min(NORMAL_MAX_SLOTS, heartSlots(maxHealth));
		return resolve(part, hp, displayedHp(absorption), slots, summarized ? hp - SUMMARY_BASE_HP : 0);
	}

	static Layout expanded(BodyPart part, float health, float maxHealth, float absorption) {
		return resolve(part, displayedHp(health), displayedHp(absorption), heartSlots(maxHealth), 0);
	}

	static int displayedHp(float value) {
		// Non-finite or non-positive values count as 0; positive ones round up, so 0.3 shows as 1
		// HP.
		return Float.isFinite(value) && value > 0.0F
				? (int) Math.min((double) Integer.MAX_VALUE, Math.ceil(value))
				: 0;
	}

	static int heartSlots(float maxHealth) {
		return Float.isFinite(maxHealth) && maxHealth > 0.0F
				? (int) Math.min((double) Integer.MAX_VALUE, Math.ceil(maxHealth / 2.0D))
				: 0;
	}

	private static Layout resolve(BodyPart part, int health, int absorption, int slots, int overflow) {
		int safeSlots = Math.max(0, slots);
		List<Heart> result = new ArrayList<>(safeSlots);
		for (int slot = 0; slot < safeSlots; slot++) {
			result.add(new Heart(slot, slot % HEARTS_PER_ROW, slot / HEARTS_PER_ROW,
					fill(health, slot), fill(absorption, slot)));
		}
		// A null part is treated as non-core.
		return new Layout(List.copyOf(result), Math.max(0, overflow), part != null && part.isCore());
	}

	private static Fill fill(int hp, int slot) {
		// Each slot covers 2 HP: with hp 5, slot 1 has 3 left (FULL), slot 2 has 1 (HALF), slot 3
		// has -1 (EMPTY).
		int remaining = hp - slot * 2;
		return remaining >= 2 ? Fill.FULL : remaining == 1 ? Fill.HALF : Fill.EMPTY;
	}
}
