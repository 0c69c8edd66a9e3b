/*
 * Clamps a nail value at zero so the damage multiplier is never negative.
 */
package com.miravio.jja.jujutsu.ct.character.kugisaki;

final class KugisakiHairpinRules {
	private KugisakiHairpinRules() {
	}

	public static double resolveNailDamageMultiplier(double nailValue) {
		return Math.max(nailValue, 0.0);
	}
}
