/*
 * Maps an entity position from one domain space to another by expressing it relative to a source
 * anchor and placing it relative to a target anchor, with DomainExpansionCoordinateMapping doing
 * the scaled mapping. The shorter overloads set both reference radii to 1 and turn floor anchoring
 * off.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.phys.Vec3;

final class DomainInteriorEntityPlacementRules {
	private DomainInteriorEntityPlacementRules() {
	}

	static Vec3 resolveEntityPlacementPosition(
			Vec3 entityPosition,
			Vec3 sourceCenter,
			boolean sourceInInterior,
			Vec3 targetCenter,
			boolean targetInInterior) {
		return resolveEntityPlacementPosition(entityPosition, sourceCenter, sourceInInterior, 1.0D,
				targetCenter, targetInInterior, 1.0D);
	}

	static Vec3 resolveEntityPlacementPosition(
			Vec3 entityPosition,
			Vec3 sourceCenter,
			boolean sourceInInterior,
			double sourceReferenceRadius,
			Vec3 targetCenter,
			boolean targetInInterior,
			double targetReferenceRadius) {
		return resolveEntityPlacementPosition(entityPosition, sourceCenter, sourceInInterior, sourceReferenceRadius,
				targetCenter, targetInInterior, targetReferenceRadius, false);
	}

	static Vec3 resolveEntityPlacementPosition(
			Vec3 entityPosition,
			Vec3 sourceCenter,
			boolean sourceInInterior,
			double sourceReferenceRadius,
			Vec3 targetCenter,
			boolean targetInInterior,
			double targetReferenceRadius,
			boolean exteriorFloorAnchored) {
		// With floor anchoring, exterior anchors sit one block below their center; interior anchors keep it.
		Vec3 sourceAnchor = resolveEntityPlacementAnchor(sourceCenter, sourceInInterior, exteriorFloorAnchored);
		// Only the reference anchors shift; the entity's own position goes in unchanged, so its
		// offset grows by one block upward against a lowered source anchor.
		Vec3 targetAnchor = resolveEntityPlacementAnchor(targetCenter, targetInInterior, exteriorFloorAnchored);
		return DomainExpansionCoordinateMapping.mapScaledPosition(entityPosition, sourceAnchor,
				sourceReferenceRadius, targetAnchor, targetReferenceRadius);
	}

	private static Vec3 resolveEntityPlacementAnchor(Vec3 center, boolean inInterior,
			boolean exteriorFloorAnchored) {
		// Example: an exterior center at y 64 with anchoring on gives an anchor at y 63, while an
		// interior center at y 64 stays at 64.
		return exteriorFloorAnchored && !inInterior
				? center.m_82520_(0.0D, -1.0D, 0.0D)
				: center;
	}
}
