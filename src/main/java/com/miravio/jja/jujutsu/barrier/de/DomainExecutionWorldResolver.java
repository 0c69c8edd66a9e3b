/*
 * Picks the dimension a domain runs in: the domain dimension when the owner's state reports a
 * closed interior topology, otherwise the exterior dimension passed in. The entity overload builds
 * a DomainStateView and delegates to the state overload.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

final class DomainExecutionWorldResolver {
	private DomainExecutionWorldResolver() {}
	public static ResourceKey<Level> resolveExecutionDimension(Entity owner, ResourceKey<Level> exteriorDimension) {
		return resolveExecutionDimension(DomainStateView.of(owner), exteriorDimension);
	}

	public static ResourceKey<Level> resolveExecutionDimension(DomainStateView state, ResourceKey<Level> exteriorDimension) {
		return shouldUseInterior(state) ? ScaledDomainContext.DOMAIN_DIMENSION : exteriorDimension;
	}

	static boolean shouldUseInterior(DomainStateView state) {
		// A null state counts as not interior.
		return state != null && state.topology() == DomainTopology.CLOSED_IP_INTERIOR;
	}
}
