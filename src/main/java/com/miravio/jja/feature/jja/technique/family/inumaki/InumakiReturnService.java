/*
 * Runs the Inumaki return skill (id 310) and returns an eligible target hit in range. tryHandle
 * runs the cursed speech procedure whenever the entity's current skill is the return skill. A
 * target qualifies only if it is alive, is not the caster, is not a player, and is either a
 * managed summon or a Geto active cursed spirit. The summon return is tried first and the cursed
 * spirit return only if that fails.
 */
package com.miravio.jja.feature.jja.technique.family.inumaki;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.geto.GetoActiveCursedSpiritReturnService;
import com.miravio.jja.feature.jja.technique.shared.summon.SummonReturnService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.CursedSpeechProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

public final class InumakiReturnService {
	private static final String KEY_HIT_COUNT = "cnt10";

	private InumakiReturnService() {
	}

	public static boolean tryHandle(LevelAccessor world, double x, double y, double z, @Nullable Entity entity) {
		if (!isReturnSkill(entity)) {
			return false;
		}
		CursedSpeechProcedure.execute(world, entity);
		// Returns true once the procedure runs, whatever it does; the coordinates are not read.
		return true;
	}

	public static boolean isReturnSkill(@Nullable Entity entity) {
		return entity != null && InumakiTechniqueSelectionService.isReturnSkill(JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity));
	}

	public static boolean isReturnableTarget(@Nullable Entity caster, @Nullable Entity target) {
		if (target == null || target == caster || !target.m_6084_()) {
			return false;
		}
		return isReturnableTargetType(
				target instanceof Player,
				SummonReturnService.isReturnableManagedSummon(target),
				GetoActiveCursedSpiritReturnService.isReturnableActiveCursedSpirit(target));
	}

	public static boolean tryReturnTarget(@Nullable Entity caster, @Nullable Entity target) {
		if (!isReturnableTarget(caster, target)) {
			return false;
		}
		if (SummonReturnService.returnManagedSummon(target)) {
			return true;
		}
		return GetoActiveCursedSpiritReturnService.returnActiveCursedSpirit(target);
	}

	/**
	 * A player target is rejected even if it is also a summon: (true, true, true) gives false,
	 * while (false, false, true) gives true.
	 */
	static boolean isReturnableTargetType(boolean playerTarget, boolean managedSummon, boolean getoActiveCursedSpirit) {
		return !playerTarget && (managedSummon || getoActiveCursedSpirit);
	}

	public static boolean tryHandleRangeHit(@Nullable Entity caster, @Nullable Entity target) {
		// isReturnSkill is false for a null caster, so the caster's data is only read when it
		// exists; a stored value of 1 or more blocks further returns.
		if (!isReturnSkill(caster) || caster.getPersistentData().m_128459_(KEY_HIT_COUNT) >= 1.0D) {
			return false;
		}
		if (!tryReturnTarget(caster, target)) {
			return false;
		}
		// Set only after a successful return, and Math.max keeps any larger value already stored.
		caster.getPersistentData().m_128347_(KEY_HIT_COUNT, Math.max(caster.getPersistentData().m_128459_(KEY_HIT_COUNT), 1.0D));
		return true;
	}

	/**
	 * True only when no target was returned.
	 */
	static boolean shouldRefundNoHit(boolean returnedTarget) {
		return !returnedTarget;
	}
}
