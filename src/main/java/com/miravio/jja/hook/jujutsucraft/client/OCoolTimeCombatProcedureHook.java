/*
 * Client-only: passes a combat cooldown HUD duration through CooldownHudClientState, always with
 * the COMBAT kind, and returns the duration it resolves.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.technique.shared.display.CooldownHudEffectKind;
import com.miravio.jja.feature.jja.technique.shared.display.client.CooldownHudClientState;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OCoolTimeCombatProcedureHook {
	private OCoolTimeCombatProcedureHook() {
	}

	public static int resolveCooldownHudDuration(int originalDuration) {
		return CooldownHudClientState.resolveDuration(CooldownHudEffectKind.COMBAT, originalDuration);
	}
}
