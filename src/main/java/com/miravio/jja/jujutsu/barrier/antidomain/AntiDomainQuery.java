/*
 * Public query surface in which each method forwards its arguments to the same-named
 * AntiDomainTechniqueQuery method and returns that result unchanged. Callers outside this package
 * reach every technique query through it.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import net.minecraft.world.entity.Entity;

public final class AntiDomainQuery {
    private AntiDomainQuery() {
    }

    public static AntiDomainTechniqueOption getCurrentSelection(Entity entity) {
        return AntiDomainTechniqueQuery.getCurrentSelection(entity);
    }

    public static boolean canUseHollowWickerBasket(Entity entity) {
        return AntiDomainTechniqueQuery.canUseHollowWickerBasket(entity);
    }

    public static boolean hasOwnedSimpleDomain(Entity entity) {
        return AntiDomainTechniqueQuery.hasOwnedSimpleDomain(entity);
    }

    public static boolean shouldPreserveCounterAntiDomainEffects(Entity entity) {
        return AntiDomainTechniqueQuery.shouldPreserveCounterAntiDomainEffects(entity);
    }

    public static boolean shouldSuppressSimpleDomainDerivedEffects(Entity entity) {
        return AntiDomainTechniqueQuery.shouldSuppressSimpleDomainDerivedEffects(entity);
    }

    public static boolean shouldSuppressActivePlayerEffects(Entity entity) {
        return AntiDomainTechniqueQuery.shouldSuppressActivePlayerEffects(entity);
    }

    /**
     * The caller's own visual decision travels as original; the returned value is what the
     * technique query settles on.
     */
    public static boolean shouldUseHwbVisual(Entity entity, boolean original) {
        return AntiDomainTechniqueQuery.shouldUseHwbVisual(entity, original);
    }

    /**
     * Same pass-through shape as shouldUseHwbVisual, but routed to the active-visual query.
     */
    public static boolean shouldUseActiveHwbVisual(Entity entity, boolean original) {
        return AntiDomainTechniqueQuery.shouldUseActiveHwbVisual(entity, original);
    }

    /**
     * Takes the radius before any cap and returns the capped radius computed by the technique
     * query.
     */
    public static double capSimpleDomainRadius(double radiusBeforeCap) {
        return AntiDomainTechniqueQuery.capSimpleDomainRadius(radiusBeforeCap);
    }

    /**
     * Yields the presentation others see for this entity, as resolved by the technique query.
     */
    public static AntiDomainPresentation resolveWitnessPresentation(Entity entity) {
        return AntiDomainTechniqueQuery.resolveWitnessPresentation(entity);
    }
}
