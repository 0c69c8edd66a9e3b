/*
 * Routes a domain's duration effect through DomainCounters and its radius through DomainRadius,
 * returning the adjusted values without holding any state.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class TsukumoDomainExpansionActiveProcedureAdapter {
    private TsukumoDomainExpansionActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // Passes 1.0 as the third argument, matching the other domain adapters, so only the entity
        // and radius vary per call.
        return DomainRadius.activeRange(livingEntity, radius, 1.0);
    }
}
