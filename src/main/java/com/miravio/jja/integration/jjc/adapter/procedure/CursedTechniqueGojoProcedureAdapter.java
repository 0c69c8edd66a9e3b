/*
 * Intercepts the Gojo technique procedure for a single skill. isCustomSkill reads the entity's
 * current skill id and matches it against the teleport id. executeCustomSkillAfterJjc passes the
 * position and entity to the teleport progression handler.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.gojo.GojoTeleportProgression;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueGojoProcedureAdapter {
	private static final int TELEPORT_SKILL_ID = 216;

	private CursedTechniqueGojoProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == TELEPORT_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		GojoTeleportProgression.tryHandleTeleportTechnique(world, x, y, z, entity);
	}
}
