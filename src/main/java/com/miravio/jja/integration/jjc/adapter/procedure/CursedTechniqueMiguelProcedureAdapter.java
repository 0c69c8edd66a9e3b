/*
 * Hooks the Miguel technique procedure at two points. executeBeforeJjc passes the position and
 * entity to the dodge service, and executeCustomSkillAfterJjc runs the prayer song service with
 * the entity alone. isCustomSkill compares the entity's current skill id with the dodge id.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.miguel.MiguelPrayerSongService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.miguel.MiguelDodgeService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueMiguelProcedureAdapter {
	private static final int DODGE_SKILL_ID = 3005;

	private CursedTechniqueMiguelProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == DODGE_SKILL_ID;
	}

	public static void executeBeforeJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		MiguelDodgeService.tryHandle(world, x, y, z, entity);
	}

	public static void executeCustomSkillAfterJjc(Entity entity) {
		MiguelPrayerSongService.tryHandlePrayerSong(entity);
	}
}
