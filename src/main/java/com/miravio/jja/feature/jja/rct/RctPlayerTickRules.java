/*
 * Stun is reduced only while in use, stunned, and not awaiting revive.
 */
package com.miravio.jja.feature.jja.rct;

final class RctPlayerTickRules {
	private RctPlayerTickRules() {
	}

	static boolean shouldReduceStun(
			boolean using,
			boolean hasStun,
			boolean reviveWaiting
	) {
		return using && hasStun && !reviveWaiting;
	}
}
