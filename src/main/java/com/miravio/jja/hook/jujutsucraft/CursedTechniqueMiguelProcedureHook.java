/*
 * Tries the prayer song first, which takes only the entity, and the dodge only when that returns
 * false; true means either service handled the skill.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.miguel.MiguelDodgeService;
import com.miravio.jja.feature.jja.technique.family.miguel.MiguelPrayerSongService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueMiguelProcedureHook {
	private CursedTechniqueMiguelProcedureHook() {
	}

	public static boolean handleCustomSkill(LevelAccessor world, double x, double y, double z, Entity entity) {
		return MiguelPrayerSongService.tryHandlePrayerSong(entity)
				|| MiguelDodgeService.tryHandle(world, x, y, z, entity);
	}
}
