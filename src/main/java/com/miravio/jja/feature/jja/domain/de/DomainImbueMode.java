/*
 * Three ordered imbue levels whose ids drive capping and cycling. clampTo lowers a mode to a cap,
 * and next and previous step through the modes up to a cap, wrapping between DISABLED and the cap;
 * a null cap counts as DISABLED, which pins every result to DISABLED.
 */
package com.miravio.jja.feature.jja.domain.de;

public enum DomainImbueMode {
	DISABLED(0),
	SURE_HIT(1),
	SURE_KILL(2);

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
		DomainImbueMode cap = maxMode == null ? DISABLED : maxMode;
		return this.id <= cap.id ? this : cap;
	}

	public DomainImbueMode next(DomainImbueMode maxMode) {
		DomainImbueMode cap = maxMode == null ? DISABLED : maxMode;
		if (cap == DISABLED) {
			return DISABLED;
		}
		int nextId = this.id + 1;
		// Stepping past the cap wraps to DISABLED: with cap SURE_HIT, next from SURE_HIT gives
		// DISABLED.
		if (nextId > cap.id) {
			return DISABLED;
		}
		return fromId(nextId);
	}

	public DomainImbueMode previous(DomainImbueMode maxMode) {
		DomainImbueMode cap = maxMode == null ? DISABLED : maxMode;
		if (cap == DISABLED) {
			return DISABLED;
		}
		// Stepping back from DISABLED wraps to the cap: with cap SURE_KILL this gives SURE_KILL,
		// and from SURE_HIT it gives DISABLED.
		int previousId = this == DISABLED ? cap.id : this.id - 1;
		if (previousId < DISABLED.id) {
			previousId = cap.id;
		}
		return fromId(previousId);
	}

	public static DomainImbueMode fromId(int id) {
		for (DomainImbueMode mode : values()) {
			if (mode.id == id) {
				return mode;
			}
		}
		return DISABLED;
	}
}
