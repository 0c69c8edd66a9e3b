/*
 * Decides what a click or drop does to the registration selection. Picking the other kind of item
 * (a slot when a candidate is held, or a candidate when a slot is held) yields an Assignment and
 * resets to EMPTY. Picking the same item again clears it.
 */
package com.miravio.jja.jujutsu.ct.management.client;

import com.miravio.jja.jujutsu.ct.registration.TechniqueSlotCandidate;

import javax.annotation.Nullable;

final class TechniqueRegistrationSelection {
	static final Selection EMPTY = new Selection(0, null);

	private TechniqueRegistrationSelection() {
	}

	static Outcome selectSlot(Selection current, int slot) {
		if (current.candidate() != null) {
			return new Outcome(EMPTY, new Assignment(slot, current.candidate()));
		}
		return new Outcome(new Selection(current.slot() == slot ? 0 : slot, null), null);
	}

	static Outcome selectCandidate(Selection current, TechniqueSlotCandidate candidate) {
		if (current.slot() != 0) {
			return new Outcome(EMPTY, new Assignment(current.slot(), candidate));
		}
		return new Outcome(new Selection(0, candidate.equals(current.candidate()) ? null : candidate), null);
	}

	/**
	 * Slot 0 means no slot: a source of 0 gives NONE, and a target of 0 gives CLEAR. For example,
	 * dropping slot 3 onto an occupied slot 5 gives SWAP, and onto an empty slot 5 gives MOVE.
	 */
	static DropOperation dropOperation(int sourceSlot, int targetSlot, boolean targetOccupied) {
		if (sourceSlot == 0 || sourceSlot == targetSlot) {
			return DropOperation.NONE;
		}
		if (targetSlot == 0) {
			return DropOperation.CLEAR;
		}
		return targetOccupied ? DropOperation.SWAP : DropOperation.MOVE;
	}

	enum DropOperation {
		NONE,
		CLEAR,
		MOVE,
		SWAP;
	}

	record Selection(int slot, @Nullable TechniqueSlotCandidate candidate) {
	}

	record Assignment(int slot, TechniqueSlotCandidate candidate) {
	}

	record Outcome(Selection selection, @Nullable Assignment assignment) {
	}
}
