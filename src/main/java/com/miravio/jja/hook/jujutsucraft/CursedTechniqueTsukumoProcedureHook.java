/*
 * Passes a custom Tsukumo skill call, with world, coordinates and entity, to the Garuda recall
 * service and returns whether it handled it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.tsukumo.TsukumoGarudaRecallService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueTsukumoProcedureHook {
	private CursedTechniqueTsukumoProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return TsukumoGarudaRecallService.tryHandle(world, x, y, z, entity);
	}
}
