/*
 * Adjusts this domain's active tick. Effect instances are replaced by counted durations from
 * DomainCounters, and radius by DomainRadius.activeRange.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class ChosoDomainActiveProcedureAdapter {
    private ChosoDomainActiveProcedureAdapter() {}

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The third argument is fixed at 1.0, as in the other domain-active adapters.
        return DomainRadius.activeRange(livingEntity, radius, 1.0);
    }
}
