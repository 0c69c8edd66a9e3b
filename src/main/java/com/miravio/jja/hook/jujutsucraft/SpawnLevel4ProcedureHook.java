/*
 * Answers the level 4 spawn check for the world by returning
 * SpawnLevelChanceService.shouldSpawnLevel4 in place of the procedure's own result.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.world.spawn.SpawnLevelChanceService;

import net.minecraft.world.level.LevelAccessor;

public final class SpawnLevel4ProcedureHook {
	private SpawnLevel4ProcedureHook() {}

	public static boolean execute(LevelAccessor world) {
		return SpawnLevelChanceService.shouldSpawnLevel4(world);
	}
}
