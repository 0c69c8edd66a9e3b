/*
 * Forwards two adjustments of an active domain expansion to the shared domain helpers: the effect
 * duration is recomputed by DomainCounters.countDurationEffect and the radius by
 * DomainRadius.activeRange.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class KurourushiDomainExpansionActiveProcedureAdapter {
    private KurourushiDomainExpansionActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(
            LivingEntity livingEntity,
            MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The third argument is 1.0 here, while the Malevolent Shrine adapter passes 9.0 to the
        // same method.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
