/*
 * Replaces the spear procedure's crouch test with the technique API's answer. The API is given the
 * source, its crouch flag and the two spear behavior ids.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class HanamiSpearProcedureHook {
	private HanamiSpearProcedureHook() {
	}

	public static boolean resolveConfiguredHanamiSpearBranch(Entity source, boolean crouching) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(
				source,
				crouching,
				TechniqueBehaviorId.HANAMI_SPEAR,
				TechniqueBehaviorId.CHOJURO_HANAMI_SPEAR
		);
	}
}
