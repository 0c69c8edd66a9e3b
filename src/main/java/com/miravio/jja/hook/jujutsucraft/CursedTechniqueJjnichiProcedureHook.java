/*
 * Forwards an entity's fist toggle to the fist combo service and returns its boolean result
 * unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.jinichi.JinichiFistComboService;

import net.minecraft.world.entity.Entity;

public final class CursedTechniqueJjnichiProcedureHook {
	private CursedTechniqueJjnichiProcedureHook() {
	}

	public static boolean handleFistToggle(Entity entity) {
		return JinichiFistComboService.handleFistActivation(entity);
	}
}
