/*
 * Intercepts the Tsukumo technique procedure for one skill. isCustomSkill matches the entity's
 * current skill id against the Garuda recall id. executeCustomSkillAfterJjc passes the position
 * and entity to the recall service.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.jujutsu.ct.jjc.character.tsukumo.TsukumoGarudaRecallService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueTsukumoProcedureAdapter {
	private static final int TSUKUMO_GARUDA_RECALL_SKILL_ID = 918;

	private CursedTechniqueTsukumoProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == TSUKUMO_GARUDA_RECALL_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		TsukumoGarudaRecallService.tryHandle(world, x, y, z, entity);
	}
}
