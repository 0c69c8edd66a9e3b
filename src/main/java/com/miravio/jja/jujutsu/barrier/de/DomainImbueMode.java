/*
 * Orders imbue modes by numeric id, DISABLED below SURE_HIT below SURE_KILL. Stepping and clamping
 * stop at a maximum mode given by the caller, and a null maximum counts as DISABLED.
 */
package com.miravio.jja.jujutsu.barrier.de;

public enum DomainImbueMode {
	DISABLED(0), SURE_HIT(1), SURE_KILL(2);

	private final int id;

	DomainImbueMode(int id) {
		this.id = id;
	}

	public int id() {
		return this.id;
	}

	public int costMultiplier() {
		return switch (this) {
		case DISABLED -> 0;
		case SURE_HIT -> 1;
		case SURE_KILL -> 2;
		};
	}

	public DomainImbueMode clampTo(DomainImbueMode maxMode) {
		if (maxMode == null) {
			return DISABLED;
		}
		return this.id <= maxMode.id ? this : maxMode;
	}

	/**
	 * Steps up and wraps to DISABLED past the maximum: with max SURE_HIT, DISABLED goes to
	 * SURE_HIT and then back to DISABLED.
	 */
	public DomainImbueMode next(DomainImbueMode maxMode) {
		DomainImbueMode clampedMax = maxMode == null ? DISABLED : maxMode;
		if (clampedMax == DISABLED) {
			return DISABLED;
		}
		int nextId = this.id + 1;
		return nextId > clampedMax.id ? DISABLED : fromId(nextId);
	}

	public DomainImbueMode previous(DomainImbueMode maxMode) {
		DomainImbueMode clampedMax = maxMode == null ? DISABLED : maxMode;
		if (clampedMax == DISABLED) {
			return DISABLED;
		}
		// DISABLED wraps up to the maximum, so reverse cycling visits the same modes in the
		// opposite order.
		int previousId = this == DISABLED ? clampedMax.id : this.id - 1;
		if (previousId < DISABLED.id) {
			previousId = clampedMax.id;
		}
		return fromId(previousId);
	}

	public static DomainImbueMode fromId(int id) {
		for (DomainImbueMode value : values()) {
			if (value.id == id) {
				return value;
			}
		}
		return DISABLED;
	}
}
