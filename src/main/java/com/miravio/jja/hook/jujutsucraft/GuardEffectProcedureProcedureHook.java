/*
 * Hands both of the guard effect procedure's decisions to the guard API. One decision is whether
 * the just-guard effect runs for a world, immediate source and defender, any of which may be null;
 * the other is whether an automatic just-guard is reported as an enabled guard effect.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.guard.JjaGuardApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class GuardEffectProcedureProcedureHook {
	private GuardEffectProcedureProcedureHook() {
	}

	public static boolean shouldRunJustGuardEffect(
			@Nullable LevelAccessor world,
			@Nullable Entity immediateSource,
			@Nullable Entity defender
	) {
		return JjaGuardApi.shouldRunJustGuardEffect(world, immediateSource, defender);
	}

	public static boolean shouldExposeMahoragaAutoJustGuardAsGuardEffect(
			boolean originalGuardEffectEnabled,
			@Nullable Entity defender
	) {
		return JjaGuardApi.shouldExposeMahoragaAutoJustGuardAsGuardEffect(originalGuardEffectEnabled, defender);
	}

}
