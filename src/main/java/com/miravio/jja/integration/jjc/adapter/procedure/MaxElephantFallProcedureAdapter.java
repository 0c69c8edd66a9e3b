/*
 * Forwards two fall hooks to MaxElephantFallDamageService: a per-tick tracking call, and a filter
 * on stored doubles that changes only one specific damage write.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.megumi.MaxElephantFallDamageService;

import net.minecraft.world.entity.Entity;

public final class MaxElephantFallProcedureAdapter {
	private MaxElephantFallProcedureAdapter() {
	}

	public static void tickFallDamageTracking(Entity entity) {
		MaxElephantFallDamageService.tickFallTracking(entity);
	}

	public static double resolveStoredDouble(Entity entity, String key, double value) {
		// Only the key "Damage" with exactly 14.0 goes through resolveLandingDamage. For example,
		// "Damage" at 10.0 or "Range" at 14.0 comes back unchanged.
		if ("Damage".equals(key) && value == 14.0D) {
			return MaxElephantFallDamageService.resolveLandingDamage(entity, value);
		}
		return value;
	}
}
