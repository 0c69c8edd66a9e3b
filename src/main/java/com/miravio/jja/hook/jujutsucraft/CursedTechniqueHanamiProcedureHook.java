/*
 * Routes a custom Hanami skill to the flower service, and to the wooden ball service only if that
 * returns false; true means either one handled it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiFlowerService;
import com.miravio.jja.feature.jja.technique.family.hanami.HanamiWoodenBallService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueHanamiProcedureHook {
	private CursedTechniqueHanamiProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return HanamiFlowerService.tryHandle(world, x, y, z, entity)
				|| HanamiWoodenBallService.handleWoodenBall(world, x, y, z, entity);
	}
}
