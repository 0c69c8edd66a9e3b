/*
 * Lets the space distortion service decide from the entity alone whether the guard-start procedure
 * runs its counter.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.uro.UroSpaceDistortionService;

import net.minecraft.world.entity.Entity;

public final class GuardEffectStartedappliedProcedureHook {
	private GuardEffectStartedappliedProcedureHook() {
	}

	public static boolean shouldRunUroCounterFromGuardStart(Entity entity) {
		return UroSpaceDistortionService.shouldRunCounterFromGuardStart(entity);
	}
}
