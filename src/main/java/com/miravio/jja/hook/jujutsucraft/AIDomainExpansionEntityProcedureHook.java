package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;

import net.minecraft.world.entity.Entity;

/**
 * Both the entity and the upstream radius go to the domain API. That API alone decides the radius
 * returned.
 */
public final class AIDomainExpansionEntityProcedureHook {
	private AIDomainExpansionEntityProcedureHook() {
	}

	/** Returns the barrier collapse exterior boundary radius used for the managed domain shell. */
	public static double resolveManagedShellCollapseRadius(Entity domainEntity, double originalRadius) {
		return JjaDomainApi.resolveBarrierCollapseExteriorBoundaryRadius(domainEntity, originalRadius);
	}
}
