/*
 * Public entry point for domain radius queries and updates. Every method forwards to
 * DomainExpansionRadiusService except initial, which goes to DomainExpansionRadiusState.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DomainRadius {

    private DomainRadius() {
    }

    public static double activeRange(final LivingEntity entity, final double domainSize, final double multiplier) {
        return DomainExpansionRadiusService.activeRange(entity, domainSize, multiplier);
    }

    /**
     * State-based variant for callers that already know whether the domain was opened manually and
     * what its manual radius is; it needs no entity.
     */
    public static double activeRangeForState(
        final boolean manuallyOpened,
        final double manualRadius,
        final double domainSize,
        final double multiplier) {
        return DomainExpansionRadiusService.activeRangeForState(
            manuallyOpened,
            manualRadius,
            domainSize,
            multiplier
        );
    }

    public static double current(final Entity entity, final double domainSize) {
        return DomainExpansionRadiusService.currentRadius(entity, domainSize);
    }

    public static double initial(final Entity entity, final double domainSize) {
        return DomainExpansionRadiusState.initialize(entity, domainSize);
    }

    public static boolean tickAutoShrink(final Entity entity) {
        return DomainExpansionRadiusService.tickAutoShrink(entity);
    }
}
