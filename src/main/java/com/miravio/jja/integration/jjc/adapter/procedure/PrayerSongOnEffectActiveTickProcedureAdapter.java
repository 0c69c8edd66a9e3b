/*
 * Two hooks: allowWeakness can only narrow the original decision, and the policy is not consulted
 * at all when originalAllowed is false; onActiveTick forwards each tick to
 * TechniqueActiveEffectCoordinator.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetingPolicy;
import com.miravio.jja.jujutsu.ct.activation.TechniqueActiveEffectCoordinator;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class PrayerSongOnEffectActiveTickProcedureAdapter {
	private PrayerSongOnEffectActiveTickProcedureAdapter() {
	}

	public static boolean allowWeakness(
			boolean originalAllowed,
			LevelAccessor world,
			Entity sourceentity,
			Entity entity) {
		return originalAllowed
				&& TechniqueTargetingPolicy.shouldAllowPrayerSongWeakness(world, sourceentity, entity);
	}

	public static void onActiveTick(Entity entity) {
		TechniqueActiveEffectCoordinator.onPrayerSongTick(entity);
	}

}
