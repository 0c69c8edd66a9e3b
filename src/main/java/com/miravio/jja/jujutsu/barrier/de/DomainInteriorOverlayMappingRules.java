/*
 * Small geometry helpers for interior overlay placement: a horizontal slot test around an interior
 * center, and a position mapping that scales offsets by the ratio of two reference radii.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.phys.Vec3;

final class DomainInteriorOverlayMappingRules {
    private static final double EPSILON = 1.0e-6D;

    private DomainInteriorOverlayMappingRules() {
    }

    /**
     * Tests only X and Z with strict bounds, so height is ignored. Example: spacing 100 accepts
     * |dx| of 49.9 but not 50.
     */
    public static boolean isInInteriorSlot(Vec3 position, Vec3 interiorCenter, double slotSpacing) {
        double halfSlot = slotSpacing * 0.5D;
        return Math.abs(position.f_82479_ - interiorCenter.f_82479_) < halfSlot
                && Math.abs(position.f_82481_ - interiorCenter.f_82481_) < halfSlot;
    }

    public static Vec3 mapScaledPosition(
            Vec3 position,
            Vec3 sourceCenter,
            double sourceReferenceRadius,
            Vec3 targetCenter,
            double targetReferenceRadius) {
        Vec3 relativeOffset = position.m_82546_(sourceCenter);
        // A radius at or below EPSILON would make the ratio zero or unbounded, so the offset is
        // copied unscaled.
        if (sourceReferenceRadius <= EPSILON || targetReferenceRadius <= EPSILON) {
            return targetCenter.m_82549_(relativeOffset);
        }

        // Example: source 10 and target 20 give a scale of 2, so offset (3,0,-2) becomes (6,0,-4)
        // from the target center.
        double scale = targetReferenceRadius / sourceReferenceRadius;
        if (!Double.isFinite(scale)) {
            return targetCenter.m_82549_(relativeOffset);
        }

        return targetCenter.m_82549_(relativeOffset.m_82490_(scale));
    }
}
