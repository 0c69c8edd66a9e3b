/*
 * Computes the geometry of a flat plane sweeping through a sphere of the given exterior radius.
 * Progress from 0 to 1 moves the plane from one side of the sphere to the other, and each plane
 * position gives the diameter of the circular cross-section there. The compat layer uses these
 * values to place and size the round sweep portal, and to express each animation step relative to
 * the starting state.
 */
package com.miravio.jja.integration.immersiveportals;

final class DomainSweepAnimationMath {
    private static final int MINIMUM_CIRCLE_SEGMENTS = 32;
    private static final int MAXIMUM_CIRCLE_SEGMENTS = 10_000;

    private DomainSweepAnimationMath() {
    }

    /**
     * Clamps progress to [0, 1] and maps it linearly onto [-R, R]. For example, R = 10 and
     * progress 0.25 give -10 + 20 * 0.25 = -5.
     */
    static double planeOffset(double exteriorRadius, double progress) {
        return -exteriorRadius + (2.0D * exteriorRadius
                * Math.max(0.0D, Math.min(1.0D, progress)));
    }

    /**
     * This is the chord diameter 2 * sqrt(R² - d²). For example, R = 10 and d = 6 give 16. The
     * max(0) step returns 0 instead of NaN when the offset lies outside the sphere.
     */
    static double sectionDiameter(double exteriorRadius, double offset) {
        return 2.0D * Math.sqrt(Math.max(0.0D,
                exteriorRadius * exteriorRadius - offset * offset));
    }

    static double translationFromStart(double exteriorRadius, double startProgress,
            double progress, double interiorScale) {
        double startOffset = planeOffset(exteriorRadius, startProgress);
        double currentOffset = planeOffset(exteriorRadius, progress);
        return (currentOffset - startOffset) * interiorScale;
    }

    /**
     * Both diameters are floored first, so the divisor is never zero. For example, R = 10 with
     * start 0 and progress 0.5 gives 20 / minimum, which is 400 for a minimum of 0.05.
     */
    static double diameterScaleFromStart(double exteriorRadius, double startProgress,
            double progress, double minimumDiameter) {
        double startDiameter = Math.max(minimumDiameter,
                sectionDiameter(exteriorRadius, planeOffset(exteriorRadius, startProgress)));
        double currentDiameter = Math.max(minimumDiameter,
                sectionDiameter(exteriorRadius, planeOffset(exteriorRadius, progress)));
        return currentDiameter / startDiameter;
    }

    /**
     * Uses roughly one segment per unit of circumference, clamped to [32, 10000]. For example, a
     * radius of 10 gives ceil(62.83) = 63.
     */
    static int circleSegments(double radius) {
        return Math.min(MAXIMUM_CIRCLE_SEGMENTS,
                Math.max(MINIMUM_CIRCLE_SEGMENTS, (int) Math.ceil(2.0D * Math.PI * radius)));
    }
}
