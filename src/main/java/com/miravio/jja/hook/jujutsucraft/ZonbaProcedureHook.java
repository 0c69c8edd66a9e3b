/*
 * Replaces the Zonba procedure's crouch branch decision with
 * JjaTechniqueApi.resolveLegacyCrouchCheck for the SUKUNA_ZONBA behavior, passing along the
 * procedure's own branch value.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

/**
 * Resolves the Zonba procedure's crouch branch from the configured technique behavior.
 */
public final class ZonbaProcedureHook {
	private ZonbaProcedureHook() {
	}

	public static boolean resolveConfiguredZonbaBranch(Entity entity, boolean activationBranch) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(
				entity,
				TechniqueBehaviorId.SUKUNA_ZONBA,
				activationBranch);
	}
}
