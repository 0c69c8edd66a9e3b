/*
 * Intercepts the Ishigori technique procedure for one skill. isCustomSkill reads the entity's
 * current skill id and matches it against the activation id. executeCustomSkillAfterJjc then
 * passes the position and entity to the granite burst runtime.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.ishigori.IshigoriGraniteBurstRuntime;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueIshigoriProcedureAdapter {
	private static final int IGP_ACTIVATION_SKILL_ID = 1207;

	private CursedTechniqueIshigoriProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == IGP_ACTIVATION_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		IshigoriGraniteBurstRuntime.execute(world, x, y, z, entity);
	}
}
