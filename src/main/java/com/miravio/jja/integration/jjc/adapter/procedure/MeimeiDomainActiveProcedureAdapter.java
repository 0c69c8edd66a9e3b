/*
 * Forwards Meimei's domain hooks to shared domain code. The duration hook returns DomainCounters'
 * version of the effect instance. The range hook returns DomainRadius.activeRange for the given
 * radius, always passing 1.0 as its third argument.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class MeimeiDomainActiveProcedureAdapter {
    private MeimeiDomainActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The constant 1.0 is the only input this adapter adds; the radius passes through as
        // given.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
