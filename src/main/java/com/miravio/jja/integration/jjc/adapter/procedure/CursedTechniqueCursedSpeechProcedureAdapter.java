/*
 * Lets the cursed-speech procedure detect and run the Inumaki return skill. isCustomSkill asks
 * InumakiJjcHooks about the entity, and executeCustomSkillAfterJjc passes the position and entity
 * to its return handler.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.jjc.character.InumakiJjcHooks;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueCursedSpeechProcedureAdapter {
	/**
	 * Only isCustomSkillId compares against this id; isCustomSkill relies on InumakiJjcHooks
	 * instead.
	 */
	private static final int INUMAKI_RETURN_SKILL_ID = 310;

	private CursedTechniqueCursedSpeechProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return InumakiJjcHooks.isReturnSkill(entity);
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == INUMAKI_RETURN_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, double x, double y, double z, Entity entity) {
		InumakiJjcHooks.handleReturn(world, x, y, z, entity);
	}
}
