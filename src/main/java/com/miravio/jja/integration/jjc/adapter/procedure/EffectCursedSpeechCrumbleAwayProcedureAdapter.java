/*
 * Sends the crumble-away effect, attacker and target to InumakiJjcHooks.adjustEffect, the same
 * hook the other cursed-speech adapters use, and returns its result as is.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

public final class EffectCursedSpeechCrumbleAwayProcedureAdapter {
	private EffectCursedSpeechCrumbleAwayProcedureAdapter() {
	}

	public static MobEffectInstance adjustGuardedEffect(Entity attacker, Entity target, MobEffectInstance effectInstance) {
		return InumakiJjcHooks.adjustEffect(attacker, target, effectInstance);
	}
}
