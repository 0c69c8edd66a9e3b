/*
 * Picks the Dagon water branch by handing the requested branch and both branch-assignable
 * techniques, plain Dagon water and the Choso variant, to the routing service. The service's
 * answer replaces the procedure's own choice.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

public final class DagonWaterSkillProcedureAdapter {
	private DagonWaterSkillProcedureAdapter() {
	}

	public static boolean resolveConfiguredDagonWaterBranch(Entity entity, boolean requestedBranch) {
		return TechniqueBranchRoutingService.resolveBranchSelection(
				entity,
				requestedBranch,
				BranchAssignableTechnique.DAGON_WATER,
				BranchAssignableTechnique.CHOSO_DAGON_WATER);
	}
}
