package com.miravio.jja.jujutsu.barrier.de;

/**
 * Keeps session placement ring radii consistent across portal and dimension
 * transitions: the inner radius sits one block inside the boundary ring, the
 * outer radius one block outside it.
 */
final class DomainSessionPlacementRadii {
    private DomainSessionPlacementRadii() {
    }

    static double resolveInnerPlacementRadius(double boundaryRadius) {
        // Floored at 0; for example, a boundary of 0.5 gives 0, not -0.5.
        return Math.max(0.0D, boundaryRadius - 1.0D);
    }

    static double resolveOuterPlacementRadius(double boundaryRadius) {
        // Never below 1; a boundary of 4 gives 5.
        return Math.max(1.0D, boundaryRadius + 1.0D);
    }
}
