package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class KashimoDomainActiveProcedureAdapter {
    private KashimoDomainActiveProcedureAdapter() {}

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        // Duration and range use the DomainCounters and DomainRadius rules shared by every domain
        // adapter here.
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        // The third argument is fixed at 1.0D, like the other domains.
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
