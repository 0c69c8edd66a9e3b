/*
 * Forwards Nishimiya's domain hooks to shared domain code. Duration goes through
 * DomainCounters.countDurationEffect with the original effect instance. Range goes through
 * DomainRadius.activeRange with the given radius and a fixed third argument of 1.0.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class NishimiyaDomainExpansionActiveProcedureAdapter {
    private NishimiyaDomainExpansionActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // Callers get back whatever activeRange computes, not the raw radius.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
