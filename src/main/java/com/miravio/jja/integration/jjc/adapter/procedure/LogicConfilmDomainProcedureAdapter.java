/*
 * Wraps a domain attempt. The attempt decision is forced to false while RCTEntityAutoService
 * reports the entity's domain attempt as locked. afterDomainAttempt releases the counter-start
 * cursed technique only when the entity is not locked. Duration and radius are forwarded to
 * DomainCounters.thresholdDurationEffect and DomainRadius.current.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounterStartCursedTechniqueReleaseService;
import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.rct.RCTEntityAutoService;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class LogicConfilmDomainProcedureAdapter {
    private LogicConfilmDomainProcedureAdapter() {
    }

    public static void releaseCounterStartCursedTechnique(Entity entity) {
        DomainCounterStartCursedTechniqueReleaseService.releaseSelfIfNearbyDomainStart(entity);
    }

    public static boolean resolveDomainAttemptDecision(Entity entity, boolean original) {
        // An unlocked entity keeps the original decision, so this can only turn true into false.
        return RCTEntityAutoService.isDomainAttemptLocked(entity) ? false : original;
    }

    public static void afterDomainAttempt(Entity entity) {
        // The lock is queried again after the attempt, so a lock that is set during the attempt
        // also skips the release.
        if (!RCTEntityAutoService.isDomainAttemptLocked(entity)) {
            releaseCounterStartCursedTechnique(entity);
        }
    }

    public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect effect,
            MobEffectInstance originalEffectInstance) {
        // Uses the threshold variant, whereas the active-domain adapters call countDurationEffect.
        return DomainCounters.thresholdDurationEffect(livingEntity, effect, originalEffectInstance);
    }

    public static double resolveCurrentRadius(Entity entity, double radius) {
        return DomainRadius.current(entity, radius);
    }
}
