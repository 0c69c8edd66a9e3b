/*
 * Gives the return service a chance to take a cursed speech skill call; its boolean result goes
 * back to the hooked procedure unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.inumaki.InumakiReturnService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueCursedSpeechProcedureHook {
	private CursedTechniqueCursedSpeechProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return InumakiReturnService.tryHandle(world, x, y, z, entity);
	}
}
