/*
 * Answers containment and distance questions about a domain owner, using radius lookups and the
 * helper's interior and center-distance tests.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;

public final class DomainContainmentService {
	private DomainContainmentService() {}

	public static boolean containsOwner(Entity entity) {
		if (entity == null) {
			return false;
		}
		double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(entity, DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
		// An owner whose radius is 0 or less never contains itself.
		return radius > 0.0 && DomainExpansionContainmentHelper.isWithinOwnerInterior(entity, entity, radius);
	}

	/**
	 * Uses the first available measure: a non-NaN mapped clash distance; then 0.0 inside or
	 * infinity outside a closed domain; then squared center distance, or originalDistance if that
	 * is not finite.
	 */
	public static double feetAnchorDistanceSquared(Entity owner, Entity target, double originalDistance) {
		double clashDistance = DomainPortalClashCoordinator.resolveMappedClashDistanceSquared(owner, target);
		if (!Double.isNaN(clashDistance)) {
			return clashDistance;
		}
		if (DomainExpansionRadiusRuntime.isClosedDomainActive(owner)) {
			double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(owner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
			return DomainExpansionContainmentHelper.isWithinOwnerInterior(owner, target, radius)
					? 0.0
					: Double.POSITIVE_INFINITY;
		}
		double distance = DomainExpansionContainmentHelper.distanceToOwnerCenterSqr(owner, target);
		return Double.isFinite(distance) ? distance : originalDistance;
	}
}
