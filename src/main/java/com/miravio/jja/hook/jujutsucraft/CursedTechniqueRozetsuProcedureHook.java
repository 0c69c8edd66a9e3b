/*
 * Turns a custom Rozetsu skill call into a summon cancel attempt, passing the world and entity,
 * and returns whether the service handled it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.rozetsu.RozetsuSummonService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueRozetsuProcedureHook {
	private CursedTechniqueRozetsuProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return RozetsuSummonService.tryCancelSummon(world, entity);
	}
}
