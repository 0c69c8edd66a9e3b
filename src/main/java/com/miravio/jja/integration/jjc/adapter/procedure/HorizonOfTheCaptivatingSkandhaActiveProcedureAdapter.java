/*
 * Adjusts the Horizon of the Captivating Skandha domain's active procedure: DomainCounters counts
 * effect durations, and DomainRadius reshapes the active range.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class HorizonOfTheCaptivatingSkandhaActiveProcedureAdapter {
    private HorizonOfTheCaptivatingSkandhaActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    /**
     * Calls DomainRadius with a third argument of 1.0, the same call used by the other domain
     * adapters.
     */
    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
