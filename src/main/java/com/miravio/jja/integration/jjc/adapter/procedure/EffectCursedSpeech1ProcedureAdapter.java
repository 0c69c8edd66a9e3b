/*
 * Routes one cursed-speech effect through InumakiJjcHooks.adjustEffect, which gets the attacker,
 * the target and the effect instance and returns the instance to apply.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

public final class EffectCursedSpeech1ProcedureAdapter {
	private EffectCursedSpeech1ProcedureAdapter() {
	}

	public static MobEffectInstance adjustGuardedEffect(Entity attacker, Entity target, MobEffectInstance effectInstance) {
		return InumakiJjcHooks.adjustEffect(attacker, target, effectInstance);
	}
}
