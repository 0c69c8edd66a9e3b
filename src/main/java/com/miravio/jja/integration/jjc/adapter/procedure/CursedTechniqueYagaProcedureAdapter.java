/*
 * Intercepts the Yaga technique procedure for three skills. isCustomSkill accepts the classic
 * doll, Ra Shiryo and standard self-return ids from the entity's current skill.
 * executeCustomSkillAfterJjc sends every one of them to the same doll creation service, which
 * receives only the position and entity, not the id.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.yaga.YagaDollCreationService;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueYagaProcedureAdapter {
	private static final int CLASSIC_DOLL_SKILL_ID = 3305;
	private static final int RA_SHIRYO_SKILL_ID = 3307;
	private static final int STANDARD_SELF_RETURN_SKILL_ID = 3316;

	private CursedTechniqueYagaProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == CLASSIC_DOLL_SKILL_ID
				|| skillId == RA_SHIRYO_SKILL_ID
				|| skillId == STANDARD_SELF_RETURN_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		YagaDollCreationService.tryHandle(world, x, y, z, entity);
	}
}
