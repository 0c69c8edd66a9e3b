/*
 * Answers the level 5 spawn check for the world by returning
 * SpawnLevelChanceService.shouldSpawnLevel5 in place of the procedure's own result.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.world.spawn.SpawnLevelChanceService;

import net.minecraft.world.level.LevelAccessor;

public final class SpawnLevel5ProcedureHook {
	private SpawnLevel5ProcedureHook() {}

	public static boolean execute(LevelAccessor world) {
		return SpawnLevelChanceService.shouldSpawnLevel5(world);
	}
}
