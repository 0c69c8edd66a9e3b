/*
 * Passes a custom Itadori skill call, with world, coordinates and entity, to the suppress service
 * and returns whether that service handled it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.itadori.ItadoriSuppressSukunaService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueItadoriProcedureHook {
	private CursedTechniqueItadoriProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return ItadoriSuppressSukunaService.tryHandle(world, x, y, z, entity);
	}
}
