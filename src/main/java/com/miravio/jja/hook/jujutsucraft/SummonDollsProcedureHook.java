/*
 * Prepares each doll summon for the non-player enhancement under one fixed skill id.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class SummonDollsProcedureHook {
	/**
	 * Skill id sent with every summon passed to prepareNonPlayerSummonEnhancementForSkill.
	 */
	private static final int YAGA_DOLL_SUMMON_SKILL = 3305;

	private SummonDollsProcedureHook() {}

	public static void prepareNonPlayerSummonEnhancement(Entity summon) {
		JjaTechniqueApi.prepareNonPlayerSummonEnhancementForSkill(summon, YAGA_DOLL_SUMMON_SKILL);
	}
}
