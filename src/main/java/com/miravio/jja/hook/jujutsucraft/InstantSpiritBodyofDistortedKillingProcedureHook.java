/*
 * Routes this procedure's transformation check to the Mahito service and overrides its effect
 * duration.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.mahito.MahitoInstantSpiritBodyService;

import net.minecraft.world.entity.Entity;

/**
 * Overrides for {@code InstantSpiritBodyofDistortedKillingProcedure}.
 */
public final class InstantSpiritBodyofDistortedKillingProcedureHook {
	private InstantSpiritBodyofDistortedKillingProcedureHook() {
	}

	public static boolean cancelIfAlreadyTransformed(Entity entity) {
		return MahitoInstantSpiritBodyService.cancelInstantSpiritBody(entity);
	}

	public static int resolveInstantSpiritBodyEffectDuration(int vanillaDuration) {
		// The passed duration is ignored, and every call returns -1.
		return -1;
	}
}
