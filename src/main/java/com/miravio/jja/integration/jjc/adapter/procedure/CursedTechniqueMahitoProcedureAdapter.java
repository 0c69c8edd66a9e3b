/*
 * Intercepts the Mahito technique procedure for one skill. isCustomSkill matches the entity's
 * current skill id against the transfiguration id. executeCustomSkillAfterJjc takes only the world
 * and entity and hands them to the transfiguration channel.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.mahito.MahitoTransfigurationChannel;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CursedTechniqueMahitoProcedureAdapter {
	private static final int MAHITO_TRANSFIGURATION_SKILL_ID = 1517;

	private CursedTechniqueMahitoProcedureAdapter() {
	}

	public static boolean isCustomSkill(Entity entity) {
		return isCustomSkillId(JjcTechniqueState.currentSkillId(entity));
	}

	static boolean isCustomSkillId(int skillId) {
		return skillId == MAHITO_TRANSFIGURATION_SKILL_ID;
	}

	public static void executeCustomSkillAfterJjc(LevelAccessor world, Entity entity) {
		MahitoTransfigurationChannel.handleActivation(world, entity);
	}
}
