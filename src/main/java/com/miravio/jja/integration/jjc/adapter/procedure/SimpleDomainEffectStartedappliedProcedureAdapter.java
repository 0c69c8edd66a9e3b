/*
 * Answers two questions when a simple-domain effect starts: whether ring particles should be
 * shown, and which radius to use after AntiDomainQuery caps it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainQuery;

import net.minecraft.world.entity.Entity;

public final class SimpleDomainEffectStartedappliedProcedureAdapter
{
    private SimpleDomainEffectStartedappliedProcedureAdapter()
    {
    }

    public static boolean shouldEmitRingParticles(final Entity entity)
    {
        return shouldEmitRingParticles(AntiDomainQuery.shouldSuppressActivePlayerEffects(entity));
    }

    public static double resolveSimpleDomainRadius(final double radiusBeforeCap)
    {
        return AntiDomainQuery.capSimpleDomainRadius(radiusBeforeCap);
    }

    /**
     * Inverts the suppression flag, so suppressed derived effects mean no ring particles.
     */
    static boolean shouldEmitRingParticles(final boolean suppressSimpleDomainDerivedEffects)
    {
        return !suppressSimpleDomainDerivedEffects;
    }
}
