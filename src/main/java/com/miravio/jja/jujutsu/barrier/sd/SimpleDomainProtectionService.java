/*
 * Applies simple-domain protection around an owner and decides whether a domain attack is
 * cancelled. An owner with the effect at amplifier above zero shares a short amplifier-0 copy with
 * living entities inside a vertical cylinder whose radius grows with the effect's remaining
 * duration. A domain attack on a living target is cancelled when the rule is on and the target
 * either has the effect at any amplifier or stands inside such an owner's cylinder. Both paths use
 * the same radius formula and the same cylinder test.
 */
package com.miravio.jja.jujutsu.barrier.sd;

import com.miravio.jja.jujutsu.barrier.antidomain.AntiDomainTechniqueQuery;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;


import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SimpleDomainProtectionService {
    /**
     * Five ticks is short, so shared protection ends soon after grantNearbyProtection stops being
     * called for the owner.
     */
    private static final int SHARED_PROTECTION_DURATION_TICKS = 5;

    private SimpleDomainProtectionService() {}

    public static void grantNearbyProtection(@Nullable Entity owner) {
        if (!(owner instanceof LivingEntity livingOwner)) {
            return;
        }
        MobEffectInstance ownerEffect = livingOwner.m_21124_(simpleDomainEffect());
        // Requires suppression off, the rule enabled, and an owner amplifier above zero; holders
        // of the amplifier-0 shared effect therefore cannot pass it on.
        if (ownerEffect == null || !shouldGrantSharedProtection(
                AntiDomainTechniqueQuery.shouldSuppressActivePlayerEffects(owner),
                JjcSimpleDomainRules.enabled(), ownerEffect.m_19564_())) {
            return;
        }

        double radius = resolveSimpleDomainRadius(owner, ownerEffect);
        Vec3 center = owner.m_20182_();
        // The query box is a cube of half-width radius around the owner's position, and the loop
        // below trims it to a cylinder.
        for (LivingEntity target : owner.m_9236_().m_6443_(LivingEntity.class,
                new AABB(center, center).m_82400_(radius), LivingEntity::m_6084_)) {
            if (target == owner ||
                    !verticallyOverlaps(owner, target) ||
                    !isWithinHorizontalRadius(owner, target, radius)) {
                continue;
            }
            MobEffectInstance currentEffect = target.m_21124_(simpleDomainEffect());
            // Skips targets whose own effect is above amplifier 0, so their stronger effect is
            // never replaced by the shared one.
            if (currentEffect != null && currentEffect.m_19564_() > 0) {
                continue;
            }
            // Adds the effect at amplifier 0 for 5 ticks, so repeated calls keep renewing it.
            target.m_7292_(new MobEffectInstance(simpleDomainEffect(), SHARED_PROTECTION_DURATION_TICKS, 0, true, true));
        }
    }

    public static boolean shouldCancelDomainAttack(@Nullable Entity caster, @Nullable Entity target) {
        if (!(target instanceof LivingEntity livingTarget) || !JjcSimpleDomainRules.enabled()) {
            return false;
        }
        MobEffectInstance targetEffect = livingTarget.m_21124_(simpleDomainEffect());
        // Any amplifier counts here, including the shared amplifier-0 copy.
        if (targetEffect != null) {
            return true;
        }
        // Targets without the effect are still covered while inside another entity's active area.
        return isInsideActiveSimpleDomainArea(target);
    }

    static boolean shouldGrantSharedProtection(boolean hwbActive, boolean logicSimpleDomain, int ownerAmplifier) {
        return !hwbActive && logicSimpleDomain && ownerAmplifier > 0;
    }

    /**
     * Radius is width plus 0.025 per remaining tick, then capped: width 0.6 with 100 ticks gives
     * 0.6 + 2.5 = 3.1 before the cap, and a negative duration counts as 0, leaving only the width.
     */
    static double resolveSimpleDomainRadius(double entityWidth, int remainingDuration) {
        return AntiDomainTechniqueQuery.capSimpleDomainRadius(
                entityWidth + 0.025D * Math.max(remainingDuration, 0));
    }

    private static boolean isInsideActiveSimpleDomainArea(Entity target) {
        // The search box is grown by the capped 16 around the target's bounding box, so owners
        // farther out are not found.
        double searchRadius = AntiDomainTechniqueQuery.capSimpleDomainRadius(16.0D);
        for (LivingEntity owner : target.m_9236_().m_6443_(LivingEntity.class,
                target.m_20191_().m_82400_(searchRadius), LivingEntity::m_6084_)) {
            // Owners whose effects are suppressed give no area, matching the suppression check in
            // grantNearbyProtection.
            if (owner == target || AntiDomainTechniqueQuery.shouldSuppressActivePlayerEffects(owner)) {
                continue;
            }
            MobEffectInstance effect = owner.m_21124_(simpleDomainEffect());
            if (effect == null || effect.m_19564_() <= 0) {
                continue;
            }
            double radius = resolveSimpleDomainRadius(owner, effect);
            if (verticallyOverlaps(owner, target) && isWithinHorizontalRadius(owner, target, radius)) {
                return true;
            }
        }
        return false;
    }

    private static double resolveSimpleDomainRadius(Entity owner, MobEffectInstance ownerEffect) {
        return resolveSimpleDomainRadius(owner.m_20205_(), ownerEffect.m_19557_());
    }

    /**
     * Height ranges overlap, touching included: an owner at 64 with height 1.8 reaches 65.8, so a
     * target whose feet are at 65.8 still overlaps.
     */
    private static boolean verticallyOverlaps(Entity owner, Entity target) {
        return owner.m_20186_() + owner.m_20206_() >= target.m_20186_() &&
                owner.m_20186_() <= target.m_20186_() + target.m_20206_();
    }

    private static boolean isWithinHorizontalRadius(Entity owner, Entity target, double radius) {
        double dx = owner.m_20185_() - target.m_20185_();
        double dz = owner.m_20189_() - target.m_20189_();
        // Compares squared distances to avoid a square root: dx 3 and dz 4 give 25, which is
        // inside a radius of 5.
        return dx * dx + dz * dz <= radius * radius;
    }

    private static MobEffect simpleDomainEffect() {
        return JjcEffects.get(JjcEffect.SIMPLE_DOMAIN);
    }
}
