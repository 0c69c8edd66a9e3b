/*
 * Static entry points that pass a domain effect's duration and radius, and the open and close
 * calls for two attack contexts, on to the domain, targeting and soul services. The class keeps no
 * state of its own.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.targeting.TechniqueTargetSelection;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.soul.SoulObservationService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class SelfEmbodimentOfPerfectionActiveProcedureAdapter
{
    private SelfEmbodimentOfPerfectionActiveProcedureAdapter()
    {
    }

    /**
     * The instance returned is whatever DomainCounters.countDurationEffect produces from the
     * entity, the effect and the original instance.
     */
    public static MobEffectInstance adjustDomainDuration(final LivingEntity livingEntity, final MobEffect effect, final MobEffectInstance originalEffectInstance)
    {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(final LivingEntity livingEntity, final double radius)
    {
        // The radius is resolved by DomainRadius.activeRange with a fixed third argument of 1.0.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }

    /**
     * Forwards to TechniqueTargetSelection.enter. jjaExitAttackTargetSelectionContext is its
     * counterpart on the same path.
     */
    public static void jjaEnterAttackTargetSelectionContext()
    {
        TechniqueTargetSelection.enter();
    }

    public static void jjaExitAttackTargetSelectionContext()
    {
        TechniqueTargetSelection.exit();
    }

    public static void enterSoulDeformationAttackContext()
    {
        SoulObservationService.enterSoulDeformationAttackContext();
    }

    public static void exitSoulDeformationAttackContext()
    {
        SoulObservationService.exitSoulDeformationAttackContext();
    }
}
