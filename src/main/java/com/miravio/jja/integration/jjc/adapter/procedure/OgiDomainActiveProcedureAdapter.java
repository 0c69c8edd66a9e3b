/*
 * Forwards Ogi's domain hooks to shared domain code, and also opens and closes a cursed-energy
 * particle context through CursedEnergyParticles. Duration and range go through DomainCounters and
 * DomainRadius, with range always given 1.0 as its third argument.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.ce.CursedEnergyParticles;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class OgiDomainActiveProcedureAdapter {
    private OgiDomainActiveProcedureAdapter() {
    }

    public static void enterCEParticleContext(Entity owner) {
        CursedEnergyParticles.enter(owner);
    }

    /**
     * Takes no owner, so matching this with the earlier enterCEParticleContext call depends
     * entirely on the caller's call order.
     */
    public static void exitCEParticleContext() {
        CursedEnergyParticles.exit();
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        return DomainRadius.activeRange(livingEntity, radius, 1.0D);
    }
}
