/*
 * Connects the Gojo school days AI procedure to domain counters and body health. The domain effect
 * instance is swapped for a threshold-duration version from DomainCounters. Body health is handled
 * in two calls: capturing the dying state before the AI runs and restoring health on awakening.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.body.GojoSchoolDaysBodyHealth;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class AIGojoSchoolDaysProcedureAdapter {
    private AIGojoSchoolDaysProcedureAdapter() {}

    public static MobEffectInstance adjustDomainDuration(
            LivingEntity entity,
            MobEffect effect,
            MobEffectInstance instance) {
        return DomainCounters.thresholdDurationEffect(entity, effect, instance);
    }

    public static void captureDyingStateBeforeAi(Entity entity) {
        GojoSchoolDaysBodyHealth.captureDyingStateBeforeAi(entity);
    }

    public static void restoreBodyHealthOnAwakening(Entity entity) {
        GojoSchoolDaysBodyHealth.restoreBodyHealthOnAwakening(entity);
    }
}
