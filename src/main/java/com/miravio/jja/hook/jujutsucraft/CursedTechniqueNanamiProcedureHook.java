/*
 * Forwards an entity's line segment toggle to its service and returns that service's boolean
 * result unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.nanami.NanamiLineSegmentService;

import net.minecraft.world.entity.Entity;

public final class CursedTechniqueNanamiProcedureHook {
	private CursedTechniqueNanamiProcedureHook() {
	}

	public static boolean handleLineSegmentToggle(Entity entity) {
		return NanamiLineSegmentService.handleLineSegmentActivation(entity);
	}
}
