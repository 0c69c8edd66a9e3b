/*
 * Package-private static facade that forwards each domain-expansion radius query unchanged to
 * DomainExpansionRadiusRuntime, BarrierlessDomainRadiusPolicy or
 * DomainExpansionConfiguredRadiusSync.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class DomainExpansionRadiusService {
    /**
     * The private constructor blocks instantiation, since every member is static.
     */
    private DomainExpansionRadiusService() {
    }
    /**
     * Passes the entity and both ranges to DomainExpansionRadiusRuntime.
     */
    public static double activeRange(LivingEntity entity, double baseRange, double scaledRange){return DomainExpansionRadiusRuntime.resolveActiveRange(entity, baseRange, scaledRange);}
    /**
     * Takes the active flag and current range directly, with no entity.
     */
    public static double activeRangeForState(boolean domainActive, double currentRange, double baseRange, double scaledRange){return DomainExpansionRadiusRuntime.resolveActiveRangeForState(domainActive, currentRange, baseRange, scaledRange);}
    /**
     * The barrierless radius and diameter come from BarrierlessDomainRadiusPolicy, not the runtime
     * helper.
     */
    public static double barrierlessDomainEffectiveRadius(LivingEntity entity, double configuredRadius){return BarrierlessDomainRadiusPolicy.resolveEffectiveRadius(entity, configuredRadius);}
    public static double barrierlessDomainActiveDiameter(LivingEntity entity, double configuredRadius){return BarrierlessDomainRadiusPolicy.resolveActiveDiameter(entity, configuredRadius);}
    public static boolean isBarrierlessActive(Entity entity){return DomainExpansionRadiusRuntime.isBarrierlessActive(entity);}
    /**
     * Reads the configured radius from DomainExpansionConfiguredRadiusSync; callers can pass it as
     * configuredRadius to the methods around it.
     */
    public static double configuredRadius(){return DomainExpansionConfiguredRadiusSync.getConfiguredRadius();}
    public static double baseRadius(Entity entity, double configuredRadius){return DomainExpansionRadiusRuntime.resolveBaseRadius(entity, configuredRadius);}
    public static double currentRadius(Entity entity, double configuredRadius){return DomainExpansionRadiusRuntime.resolveCurrentRadius(entity, configuredRadius);}
    public static double movableRadius(Entity entity, double configuredRadius){return DomainExpansionRadiusRuntime.resolveMovableRadius(entity, configuredRadius);}
    public static boolean isAntiBarrierlessDomainEligible(Entity entity){return DomainExpansionRadiusRuntime.isAntiBarrierlessDomainEligible(entity);}
    /**
     * The runtime helper's boolean result is returned as is.
     */
    public static boolean tickAutoShrink(Entity entity){return DomainExpansionRadiusRuntime.tickAutoShrink(entity);}
    public static boolean isClosedDomainActive(Entity entity){return DomainExpansionRadiusRuntime.isClosedDomainActive(entity);}
}
