/*
 * Hands the fast air freeze setup for a source entity in a world to NaoyaProjectionSorceryService,
 * which completes it for the procedure.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.naoya.NaoyaProjectionSorceryService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class SkillExplodeAirProcedureHook {
	private SkillExplodeAirProcedureHook() {}

	public static void completeFastAirFreezeSetup(LevelAccessor world, Entity source) {
		NaoyaProjectionSorceryService.completeFastAirFreezeSetup(world, source);
	}
}
