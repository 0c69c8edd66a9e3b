package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Static bridge from the upstream blood ball AI procedure. Both methods pass their arguments
 * straight to JjaTechniqueApi and add no checks of their own.
 */
public final class AIBloodBallProcedureHook {
	private AIBloodBallProcedureHook() {
	}

	/** Maintains a Choso blood ball before its AI runs; returns whether the upstream procedure should be cancelled. */
	public static boolean shouldCancelAfterBloodBallMaintenance(LevelAccessor level, Entity projectile) {
		return JjaTechniqueApi.maintainChosoBloodBallBeforeAi(level, projectile);
	}

	/** Resolves the position the blood ball AI uses in place of the given coordinates. */
	public static Vec3 resolveBloodBallAiPosition(LevelAccessor level, Entity projectile, double x, double y, double z) {
		return JjaTechniqueApi.resolveChosoBloodBallAiPosition(level, projectile, x, y, z);
	}
}
