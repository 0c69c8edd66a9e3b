/*
 * Decides whether a caster's sure-hit on a target is cancelled because the target also lies in
 * another domain. The caster must be a living active domain owner with a center, and the target
 * must be in the same execution level and within the caster's influence.
 * DomainBarrierProjectionRuntime then checks the interior/exterior overlap cases. Failing those,
 * nearby living entities are scanned for another active owner whose influence reaches the target.
 * Influence is the current radius, at least 1, multiplied by 9 while barrierless (DOMAIN_EXPANSION
 * amplifier above 0).
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DomainOverlapSureHitService {
    private DomainOverlapSureHitService() {
    }

    public static boolean shouldCancelForOverlappingDomain(@Nullable Entity caster, @Nullable Entity target) {
        if (!(caster instanceof LivingEntity casterLiving) || target == null || !DomainActiveTickContext.isTargetInExecutionLevel(caster, target)) {
            return false;
        }

        Vec3 casterCenter = JjcDomainState.center(caster);
        if (casterCenter == null || !isActiveDomainOwner(casterLiving)) {
            return false;
        }
        if (!isWithinDomainInfluence(casterLiving, target, casterCenter)) {
            return false;
        }
        // Either projection case cancels at once, before the entity scan runs.
        if (DomainBarrierProjectionRuntime.shouldCancelInteriorSureHitForExteriorOverlap(casterLiving, target)) {
            return true;
        }
        if (DomainBarrierProjectionRuntime.shouldCancelExteriorSureHitForInteriorOverlap(casterLiving, target)) {
            return true;
        }

        Level executionLevel = DomainActiveTickContext.resolveExecutionLevel(caster);
        // The query box inflates the target's bounding box, and the predicate reuses
        // isActiveDomainOwner, so only owners with the effect and a center are returned.
        for (LivingEntity otherOwner : executionLevel.m_6443_(
            LivingEntity.class,
            target.m_20191_().m_82400_(resolveMaximumSearchRadius(casterLiving)),
            DomainOverlapSureHitService::isActiveDomainOwner
        )) {
            // The caster is skipped; any other owner whose influence reaches the target cancels
            // the hit.
            if (shouldSkipOtherDomainBlocker(otherOwner == caster)) {
                continue;
            }

            Vec3 otherCenter = JjcDomainState.center(otherOwner);
            if (otherCenter == null || !isWithinDomainInfluence(otherOwner, target, otherCenter)) {
                continue;
            }

            return true;
        }

        return false;
    }

    static boolean shouldCancelForOverlapState(boolean insideCasterDomain, boolean insideOtherDomain) {
        return insideCasterDomain && insideOtherDomain;
    }

    static boolean shouldSkipOtherDomainBlocker(boolean sameEntity) {
        return sameEntity;
    }

    static boolean domainsOverlap(
        @Nullable Vec3 firstCenter,
        double firstRadius,
        @Nullable Vec3 secondCenter,
        double secondRadius
    ) {
        if (firstCenter == null || secondCenter == null) {
            return false;
        }

        // Negative radii count as 0, and touching counts as overlap: centers 10 apart with radii 4
        // and 6 give 100 <= 100. Comparing squared values avoids a square root.
        double maximumDistance = Math.max(firstRadius, 0.0D) + Math.max(secondRadius, 0.0D);
        return firstCenter.m_82557_(secondCenter) <= maximumDistance * maximumDistance;
    }

    static double resolveEffectiveInfluenceRadius(boolean barrierlessDomainActive, double currentRadius) {
        double sanitized = Math.max(currentRadius, 1.0D);
        // Example: radius 0.5 becomes 1, and a barrierless radius of 12 becomes 108.
        return barrierlessDomainActive ? sanitized * 9.0D : sanitized;
    }

    private static boolean isWithinDomainInfluence(LivingEntity owner, Entity target, Vec3 center) {
        double radius = resolveEffectiveInfluenceRadius(
            isBarrierlessActive(owner),
            DomainExpansionRadiusRuntime.resolveCurrentRadius(
                owner,
                DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
            )
        );
        return DomainExpansionContainmentHelper.isWithinSourceRadius(center, target, radius);
    }

    private static double resolveMaximumSearchRadius(LivingEntity caster) {
        // The search always uses the nine-fold reach plus nine times the configured radius. For
        // example, current 16 and configured 16 give 144 + 144 = 288.
        return resolveEffectiveInfluenceRadius(
            true,
            DomainExpansionRadiusRuntime.resolveCurrentRadius(
                caster,
                DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
            )
        ) + (DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
            * 9.0D);
    }

    static boolean isActiveDomainOwner(LivingEntity entity) {
        return entity != null
            && entity.m_21023_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION))
            && JjcDomainState.center(entity) != null;
    }

    private static boolean isBarrierlessActive(LivingEntity entity) {
        MobEffectInstance effect = entity.m_21124_(JjcEffects.get(JjcEffect.DOMAIN_EXPANSION));
        // Amplifier 0 means a normal domain; any amplifier above 0 marks it barrierless.
        return effect != null && effect.m_19564_() > 0;
    }
}
