/*
 * Adjusts the Itadori domain's duration effect and radius by passing them to DomainCounters and
 * DomainRadius; no state is kept here.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class ItadoriDomainActiveProcedureAdapter {
    private ItadoriDomainActiveProcedureAdapter() {}

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        // The instance from countDurationEffect is returned in place of originalEffectInstance.
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The radius goes through activeRange with a fixed third argument of 1.0D, as in the other
        // domain adapters.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
