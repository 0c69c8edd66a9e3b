/*
 * Neutralizes physical-movement procedure outputs when movement is unavailable: listed keys write
 * 0, effect durations become 0 and attack emission is off.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import java.util.Set;

final class PhysicalMovementProcedureAdapterSupport {
	private static final Set<String> NEUTRAL_DOUBLE_KEYS = Set.of(
		"BlockDamage",
		"BlockRange",
		"Damage",
		"Range",
		"effect",
		"knockback",
		"projectile_type",
		"x_knockback",
		"x_power",
		"y_knockback",
		"y_power",
		"z_knockback",
		"z_power");

	private PhysicalMovementProcedureAdapterSupport() {
	}

	static double resolvePersistentDoubleWrite(boolean movementAvailable, String key, double value) {
		// Unlisted keys always pass through. For example, with movement unavailable, "Damage" 12.0
		// becomes 0.0 but "skill" 12.0 stays 12.0.
		if (movementAvailable || !NEUTRAL_DOUBLE_KEYS.contains(key)) {
			return value;
		}
		return 0.0D;
	}

	static int resolveEffectDuration(boolean movementAvailable, int requestedDuration) {
		return movementAvailable ? requestedDuration : 0;
	}

	static boolean resolveAttackEmission(boolean movementAvailable, boolean originalEmission) {
		return movementAvailable && originalEmission;
	}
}
