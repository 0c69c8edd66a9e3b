package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;

/**
 * Adjacent-script adapter for the native Doll Tackle branch.
 */
public final class DollTackleProcedureAdapter {
	private DollTackleProcedureAdapter() {
	}

	/** Resolves the configured Yaga Doll Tackle branch selection. */
	public static boolean resolveConfiguredDollTackleBranch(Entity entity, boolean original) {
		// Returns the routing service's choice for the Yaga Doll Tackle technique. The native
		// choice is passed in as its input.
		return TechniqueBranchRoutingService.resolveBranchSelection(
			entity,
			BranchAssignableTechnique.YAGA_DOLL_TACKLE,
			original
		);
	}
}
