/*
 * Replaces the procedure's crouch-based branch choice with the one JjaTechniqueApi resolves for
 * the ember insects behavior id. The procedure's own branch value is passed along with it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class TechniqueEmberInsectsProcedureHook {
	private TechniqueEmberInsectsProcedureHook() {}

	public static boolean resolveConfiguredEmberInsectsBranch(Entity entity, boolean legacyBranch) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(entity, TechniqueBehaviorId.JOGO_EMBER_INSECTS, legacyBranch);
	}
}
