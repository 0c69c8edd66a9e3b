/*
 * Client-only: picks a cooldown HUD kind from the effect being displayed and lets
 * CooldownHudClientState resolve the duration shown for it.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.technique.shared.display.CooldownHudEffectKind;
import com.miravio.jja.feature.jja.technique.shared.display.client.CooldownHudClientState;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OCoolTimeProcedureHook {
	private OCoolTimeProcedureHook() {
	}

	public static int resolveCooldownHudDuration(
			MobEffectInstance effectInstance,
			int originalDuration) {
		// A null effect instance gives a null kind, which is still handed on together with the
		// original duration.
		CooldownHudEffectKind kind = effectInstance == null
				? null
				: CooldownHudEffectKind.fromEffect(effectInstance.m_19544_());
		return CooldownHudClientState.resolveDuration(kind, originalDuration);
	}
}
