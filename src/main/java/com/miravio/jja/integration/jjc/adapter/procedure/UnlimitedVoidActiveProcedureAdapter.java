/*
 * Hooks for the Unlimited Void domain: duration and radius go through DomainCounters and
 * DomainRadius, incoming debuffs pass through UnlimitedVoidDebuffAccumulation, and one effect is
 * mapped to null in the removal hook.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.UnlimitedVoidDebuffAccumulation;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class UnlimitedVoidActiveProcedureAdapter {
    private UnlimitedVoidActiveProcedureAdapter() {
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect, MobEffectInstance originalEffectInstance) {
        return DomainCounters.countDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double adjustDomainRange(LivingEntity livingEntity, double radius) {
        return DomainRadius.activeRange(livingEntity, radius, 1.0);
    }

    public static MobEffectInstance resolveAccumulatedEffect(Entity domainOwner, LivingEntity target, MobEffectInstance incoming) {
        MobEffectInstance accumulated = UnlimitedVoidDebuffAccumulation.resolve(domainOwner, target, incoming);
        // When the accumulation returns null, a fresh instance built from incoming.m_19544_() with
        // duration 0 is returned instead, so callers never receive null here.
        return accumulated != null ? accumulated : new MobEffectInstance(incoming.m_19544_(), 0);
    }

    public static MobEffect resolveRemovedEffect(MobEffect effect) {
        // Returns null for CURSED_TECHNIQUE and the effect itself otherwise, comparing by
        // reference to the registered instance.
        return effect == JjcEffects.get(JjcEffect.CURSED_TECHNIQUE) ? null : effect;
    }
}
