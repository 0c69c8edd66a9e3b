/*
 * Lets the technique API decide the Dagon water skill's crouch branch from the original check and
 * two behaviour ids, one Dagon and one Choso.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;
import com.miravio.jja.feature.jja.technique.shared.menu.TechniqueBehaviorId;

import net.minecraft.world.entity.Entity;

public final class DagonWaterSkillProcedureHook {
	private DagonWaterSkillProcedureHook() {
	}

	public static boolean resolveConfiguredDagonWaterBranch(Entity entity, boolean original) {
		return JjaTechniqueApi.resolveLegacyCrouchCheck(entity, original, TechniqueBehaviorId.DAGON_WATER,
				TechniqueBehaviorId.CHOSO_DAGON_WATER);
	}
}
