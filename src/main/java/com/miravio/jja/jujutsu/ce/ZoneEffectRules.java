package com.miravio.jja.jujutsu.ce;

/**
 * Zone shortens charges, cooldowns and costs (see zone.ZoneTechniqueScaling) and no longer
 * restores CE.
 */
public final class ZoneEffectRules {
	private ZoneEffectRules() {
	}

	public static boolean recoversCE() {
		return false;
	}
}
