/*
 * Routes domain adjustments to the domain services. The duration effect instance goes to
 * DomainCounters.countDurationEffect, and the active radius goes to DomainRadius.activeRange.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * 领域持续时间效果与生效范围的调整入口。
 */
public final class WombProfusionActiveProcedureAdapter {
    private WombProfusionActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The 4.5 passed beside the caller's radius is a fixed argument for this procedure, and
        // DomainRadius decides how the two combine.
        return DomainRadius.activeRange(livingEntity, radius, 4.5D);
    }
}
