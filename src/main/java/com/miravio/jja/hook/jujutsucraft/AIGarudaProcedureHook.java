/*
 * Forwards Garuda's damage boost amplifier to the technique API, so the value upstream applies is
 * whatever that API returns for this entity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class AIGarudaProcedureHook {
	private AIGarudaProcedureHook() {
	}

	/** Resolves the damage boost amplifier applied by Garuda. */
	public static int resolveDamageBoostAmplifier(Entity self, int amplifier) {
		return JjaTechniqueApi.resolveGarudaDamageBoostAmplifier(self, amplifier);
	}
}
