/*
 * Resolves the doll tackle crouch branch through the overload that takes a single behaviour id
 * before the original result.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class DollTackleProcedureHook {
	private DollTackleProcedureHook() {
	}

	public static boolean resolveConfiguredDollTackleBranch(Entity entity, boolean original) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(entity,
				TechniqueBehaviorId.YAGA_DOLL_TACKLE, original);
	}
}
