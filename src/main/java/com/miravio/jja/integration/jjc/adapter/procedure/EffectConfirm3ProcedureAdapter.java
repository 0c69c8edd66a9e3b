/*
 * Filters an effect before removal: one MobEffects constant maps to null, and any other effect,
 * null included, passes through unchanged.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;

public final class EffectConfirm3ProcedureAdapter {
	private EffectConfirm3ProcedureAdapter() {
	}

	public static MobEffect resolveRemovedEffect(MobEffect effect) {
		return effect == MobEffects.f_19616_ ? null : effect;
	}
}
