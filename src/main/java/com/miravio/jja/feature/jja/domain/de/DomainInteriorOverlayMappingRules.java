/*
 * Pure geometry: a test for whether a position falls in a square interior slot on the x/z plane,
 * and a mapping that moves a position between centers by scaling its offset by the ratio of the
 * two reference radii.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.phys.Vec3;

/** Pure geometry rules for mapping positions between domain interiors and the overlay. */
public final class DomainInteriorOverlayMappingRules {
	private static final double EPSILON = 1.0E-6D;

	private DomainInteriorOverlayMappingRules() {
	}

	public static boolean isInInteriorSlot(Vec3 position, Vec3 interiorCenter, double slotSpacing) {
		double halfSlot = slotSpacing * 0.5D;
		// The bounds are strict and y is ignored. With a spacing of 100, an x offset of 49.9 is
		// inside and 50 is not.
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
		// A radius at or below 1e-6 gives a plain translation instead of a division. Example:
		// radii 10 to 20 turn an offset of 3 into 6.
		if (sourceReferenceRadius <= EPSILON || targetReferenceRadius <= EPSILON) {
			return targetCenter.m_82549_(relativeOffset);
		}
		double scale = targetReferenceRadius / sourceReferenceRadius;
		// A non-finite ratio, such as one from overflow, also falls back to an unscaled offset.
		return Double.isFinite(scale) ? targetCenter.m_82549_(relativeOffset.m_82490_(scale))
				: targetCenter.m_82549_(relativeOffset);
	}
}
