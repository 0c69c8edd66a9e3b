/*
 * Intercepts the Rozetsu technique procedure for one skill. isCustomSkill matches the entity's
 * current skill id against the summon-cancel id. executeCustomSkillAfterJjc accepts coordinates to
 * fit the common hook shape.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.rozetsu.RozetsuSummonControl;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueRozetsuProcedureAdapter {
	private static final int ROZETSU_SUMMON_CANCEL_SKILL_ID = 4310;

	private CursedTechniqueRozetsuProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == ROZETSU_SUMMON_CANCEL_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Only the world and entity reach the cancel call; the coordinates are ignored.
		RozetsuSummonControl.tryCancelSummon(world, entity);
	}
}
