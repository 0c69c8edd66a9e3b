/*
 * Supplies an entity's energy-color override from CEColorService to the color procedure.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.resource.ce.CEColorService;

import net.minecraft.world.entity.Entity;

public final class ReturnEnergyColorProcedureHook {
	private ReturnEnergyColorProcedureHook() {
	}

	public static Integer resolveOverrideColor(Entity entity) {
		return CEColorService.getOverrideColor(entity);
	}
}
