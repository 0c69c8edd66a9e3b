/*
 * Client-only wrappers for three default overlay texts: the two cooldown texts run their original
 * computation inside withLowerHudDurationOverride, and the curse power text is computed first,
 * then passed to OkkotsuRikaHudClientState.
 */
package com.miravio.jja.hook.jujutsucraft.client;

import com.miravio.jja.feature.jja.technique.family.okkotsu.client.OkkotsuRikaHudClientState;
import com.miravio.jja.feature.jja.technique.shared.display.client.CooldownHudClientState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OverlayDefaultOverlayHook {
	private OverlayDefaultOverlayHook() {
	}

	public static String resolveLowerCombatCooldownText(
			Entity entity,
			Operation<String> original) {
		// The original call is passed as a lambda, so it runs inside withLowerHudDurationOverride
		// rather than before it.
		return CooldownHudClientState.withLowerHudDurationOverride(
				() -> original.call(entity));
	}

	public static String resolveLowerCooldownText(
			Entity entity,
			Operation<String> original) {
		return CooldownHudClientState.withLowerHudDurationOverride(
				() -> original.call(entity));
	}

	public static String resolveCursePowerText(
			Entity entity,
			Operation<String> original) {
		// Here the original runs first and only its finished text is handed on.
		return OkkotsuRikaHudClientState.resolveCursePowerText(original.call(entity));
	}
}
