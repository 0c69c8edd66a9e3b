/*
 * Runs Miguel's dodge. If the entity's current skill is the dodge skill id, the entity is living
 * and alive, and it holds the prayer song effect, the backstep hook runs.
 */
package com.miravio.jja.feature.jja.technique.family.miguel;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.hook.jujutsucraft.WhenBackStepProcedureHook;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public final class MiguelDodgeService {
	private MiguelDodgeService() {
	}

	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity) != MiguelTechniqueSelectionService.DODGE_SKILL)
			return false;

		if (!(entity instanceof LivingEntity livingEntity))
			return false;

		if (livingEntity.m_6084_() && livingEntity.m_21023_((MobEffect) JujutsucraftModMobEffects.PRAYER_SONG.get()))
			WhenBackStepProcedureHook.runMiguelDodgeBackstep(world, entity);

		// Returns false on every path, including after the backstep has run, so the result never
		// reports the skill as handled.
		return false;
	}
}
