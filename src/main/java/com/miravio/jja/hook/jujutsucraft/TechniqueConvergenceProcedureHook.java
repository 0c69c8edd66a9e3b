/*
 * Three hook points for the convergence technique, each forwarding to JjaTechniqueApi. The first
 * reports a counter advance, the second decides whether the start effects run, and the third wraps
 * the effect itself. The wrapped effect is passed as a lambda with unchanged arguments, so the API
 * decides whether and when the original effect runs.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class TechniqueConvergenceProcedureHook {
	private TechniqueConvergenceProcedureHook() {}

	public static void onCounterAdvanced(LevelAccessor world, Entity player) {
		JjaTechniqueApi.onChosoConvergenceCounterAdvanced(world, player);
	}

	public static boolean shouldRunStartEffects(Entity player) {
		return JjaTechniqueApi.shouldRunChosoConvergenceStartEffects(player);
	}

	public static void runConvergenceEffect(LevelAccessor world, double x, double y, double z, Entity player, Operation<Void> original) {
		JjaTechniqueApi.runChosoConvergenceEffect(world, x, y, z, player, () -> original.call(world, x, y, z, player));
	}
}
