/*
 * Gives the minimum usable arms or legs a technique needs, each constant testing one count against
 * a threshold.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

public enum TechniqueBodyRequirement {
	NONE,
	ANY_ARM,
	ANY_LEG,
	TWO_ARMS;

	/**
	 * For example, 1 arm and 0 legs satisfies NONE and ANY_ARM but not ANY_LEG or TWO_ARMS.
	 */
	public boolean isSatisfied(int usableArms, int usableLegs) {
		return switch (this) {
			case NONE -> true;
			case ANY_ARM -> usableArms >= 1;
			case ANY_LEG -> usableLegs >= 1;
			case TWO_ARMS -> usableArms >= 2;
		};
	}
}
