/*
 * Maps an entity position from one domain anchor to another, for moving entities between the
 * exterior and interior sides. The overloads default to reference radii of 1.0 and no floor
 * anchoring. The full form picks source and target anchors, lowering an exterior anchor by one
 * block when floor anchoring is requested. It then hands the scaling to
 * DomainExpansionCoordinateMapping.mapScaledPosition.
 */
package com.miravio.jja.jujutsu.barrier.de;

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
        // Passes equal reference radii of 1.0 for both sides.
        return resolveEntityPlacementPosition(
                entityPosition,
                sourceCenter,
                sourceInInterior,
                1.0D,
                targetCenter,
                targetInInterior,
                1.0D
        );
    }

    static Vec3 resolveEntityPlacementPosition(
            Vec3 entityPosition,
            Vec3 sourceCenter,
            boolean sourceInInterior,
            double sourceReferenceRadius,
            Vec3 targetCenter,
            boolean targetInInterior,
            double targetReferenceRadius) {
        return resolveEntityPlacementPosition(
                entityPosition,
                sourceCenter,
                sourceInInterior,
                sourceReferenceRadius,
                targetCenter,
                targetInInterior,
                targetReferenceRadius,
                false
        );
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
        // Both anchors use the same exteriorFloorAnchored flag. Each side's inInterior value
        // decides whether the flag lowers that side's anchor.
        Vec3 sourceAnchor = resolveEntityPlacementAnchor(
                sourceCenter,
                sourceInInterior,
                exteriorFloorAnchored
        );
        Vec3 targetAnchor = resolveEntityPlacementAnchor(
                targetCenter,
                targetInInterior,
                exteriorFloorAnchored
        );
        return DomainExpansionCoordinateMapping.mapScaledPosition(
                entityPosition,
                sourceAnchor,
                sourceReferenceRadius,
                targetAnchor,
                targetReferenceRadius
        );
    }

    private static Vec3 resolveEntityPlacementAnchor(
            Vec3 center,
            boolean inInterior,
            boolean exteriorFloorAnchored) {
        // Only exterior anchors shift. Example: an exterior center at y 64 becomes 63 when
        // floor-anchored, while an interior center stays at its own y.
        return exteriorFloorAnchored && !inInterior
                ? center.m_82520_(0.0D, -1.0D, 0.0D)
                : center;
    }
}
