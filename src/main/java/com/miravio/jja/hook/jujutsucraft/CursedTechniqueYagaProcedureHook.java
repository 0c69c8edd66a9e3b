/*
 * Passes a custom Yaga skill call, with world, coordinates and entity, to the doll creation
 * service and returns whether it handled it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.yaga.YagaDollCreationService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueYagaProcedureHook {
	private CursedTechniqueYagaProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return YagaDollCreationService.tryHandle(world, x, y, z, entity);
	}
}
