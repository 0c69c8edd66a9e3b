/*
 * Intercepts the Itadori technique procedure for one skill. isCustomSkill reads the entity's
 * current skill id and matches it against the suppress-Sukuna id. executeCustomSkillAfterJjc
 * passes the position and entity to the suppress service.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.itadori.ItadoriSuppressSukunaService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueItadoriProcedureAdapter {
	private static final int SUPPRESS_SUKUNA_SKILL_ID = 2107;

	private CursedTechniqueItadoriProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == SUPPRESS_SUKUNA_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		ItadoriSuppressSukunaService.tryHandle(world, x, y, z, entity);
	}
}
