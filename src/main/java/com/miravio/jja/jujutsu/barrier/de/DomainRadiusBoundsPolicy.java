/*
 * Supplies the lower and upper radius limits for a domain, plus a floor that applies to any radius
 * value.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;

/**
 * Radius bounds for domain expansion, including anti-barrierless domains.
 */
final class DomainRadiusBoundsPolicy {

    private DomainRadiusBoundsPolicy() {
    }

    static double minimumRadius(final Entity entity, final double domainSize) {
        return minimumRadius(
            DomainExpansionRadiusRuntime.isAntiBarrierlessDomainEligible(entity),
            domainSize
        );
    }

    static double minimumRadius(final boolean antiBarrierlessDomainEligible, final double domainSize) {
        // Eligible domains may shrink to 1.0 unless they are already smaller: size 6 gives 1.0,
        // and size 0.5 stays 0.5. Other domains cannot go below their size.
        return antiBarrierlessDomainEligible
            ? Math.min(domainSize, 1.0)
            : domainSize;
    }

    static double maximumRadius(final double domainSize) {
        // For positive sizes this is twice the size, so 6 gives 12; a negative size returns the
        // size itself.
        return Math.max(domainSize, domainSize * 2.0);
    }

    static double sanitize(final double radius) {
        return Math.max(radius, 1.0);
    }
}
