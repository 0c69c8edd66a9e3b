/*
 * Spreads simple-domain protection from an owner to nearby living entities and decides whether a
 * domain attack on a target is cancelled. Both paths need LogicSimpleDomainProcedure.execute() to
 * return true. An area counts only for an owner whose effect amplifier is above zero and whose
 * player effects are not suppressed. The radius grows with the effect's remaining duration and is
 * capped by AntiDomainTechniqueService. A hit needs vertical overlap and a horizontal distance
 * inside a circle.
 */
package com.miravio.jja.feature.jja.domain.sd;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.procedures.LogicSimpleDomainProcedure;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class SimpleDomainProtectionService {
    /**
     * Granted effects last this many ticks, so shared protection lapses quickly unless another
     * call renews it.
     */
    private static final int SHARED_PROTECTION_DURATION_TICKS = 5;

    private SimpleDomainProtectionService() {
    }

    public static void grantNearbyProtection(@Nullable Entity owner) {
        if (!(owner instanceof LivingEntity livingOwner)) {
            return;
        }

        MobEffectInstance simpleDomain = livingOwner.m_21124_(simpleDomainEffect());
        // Owners without the effect, owners at amplifier 0, suppressed owners, or a false
        // procedure result share nothing.
        if (simpleDomain == null || !shouldGrantSharedProtection(
                AntiDomainTechniqueService.shouldSuppressActivePlayerEffects(owner),
                LogicSimpleDomainProcedure.execute(),
                simpleDomain.m_19564_()
        )) {
            return;
        }

        double radius = resolveSimpleDomainRadius(owner, simpleDomain);
        Vec3 center = owner.m_20182_();
        // The query box is a cube of half-size radius around the owner. The loop then narrows it
        // to a vertical overlap and a horizontal circle.
        for (LivingEntity target : owner.m_9236_().m_6443_(
                LivingEntity.class,
                new AABB(center, center).m_82400_(radius),
                LivingEntity::m_6084_
        )) {
            if (target == owner || !verticallyOverlaps(owner, target) || !isWithinHorizontalRadius(owner, target, radius)) {
                continue;
            }

            MobEffectInstance current = target.m_21124_(simpleDomainEffect());
            // Targets holding their own domain at amplifier above zero keep it and are not
            // downgraded to the level-0 grant.
            if (current != null && current.m_19564_() > 0) {
                continue;
            }

            target.m_7292_(new MobEffectInstance(simpleDomainEffect(), SHARED_PROTECTION_DURATION_TICKS, 0, true, true));
        }
    }

    public static boolean shouldCancelDomainAttack(@Nullable Entity caster, @Nullable Entity target) {
        if (!(target instanceof LivingEntity livingTarget) || !LogicSimpleDomainProcedure.execute()) {
            return false;
        }

        MobEffectInstance targetSimpleDomain = livingTarget.m_21124_(simpleDomainEffect());
        // Any simple-domain effect on the target cancels the attack, including the level-0 shared
        // grant.
        if (targetSimpleDomain != null) {
            return true;
        }

        return isInsideActiveSimpleDomainArea(target);
    }

    static boolean shouldGrantSharedProtection(boolean hwbActive, boolean logicSimpleDomain, int ownerAmplifier) {
        return !hwbActive && logicSimpleDomain && ownerAmplifier > 0;
    }

    static double resolveSimpleDomainRadius(double entityWidth, int remainingDuration) {
        // The radius is the entity width plus 0.025 per remaining tick, with negative durations
        // treated as 0, then capped. For example, width 0.6 and 100 ticks give 0.6 + 2.5 = 3.1
        // before the cap.
        return AntiDomainTechniqueService.capSimpleDomainRadius(entityWidth + 0.025D * Math.max(remainingDuration, 0));
    }

    private static boolean isInsideActiveSimpleDomainArea(Entity target) {
        // The search box inflates the target's bounds by the capped 16-block radius as an upper
        // bound. Each owner's real radius is then checked exactly.
        for (LivingEntity owner : target.m_9236_().m_6443_(
                LivingEntity.class,
                target.m_20191_().m_82400_(AntiDomainTechniqueService.capSimpleDomainRadius(16.0D)),
                LivingEntity::m_6084_
        )) {
            if (owner == target || AntiDomainTechniqueService.shouldSuppressActivePlayerEffects(owner)) {
                continue;
            }

            MobEffectInstance ownerSimpleDomain = owner.m_21124_(simpleDomainEffect());
            if (ownerSimpleDomain == null || ownerSimpleDomain.m_19564_() <= 0) {
                continue;
            }

            double radius = resolveSimpleDomainRadius(owner, ownerSimpleDomain);
            if (verticallyOverlaps(owner, target) && isWithinHorizontalRadius(owner, target, radius)) {
                return true;
            }
        }

        return false;
    }

    private static double resolveSimpleDomainRadius(Entity owner, MobEffectInstance simpleDomain) {
        return resolveSimpleDomainRadius(owner.m_20205_(), simpleDomain.m_19557_());
    }

    private static boolean verticallyOverlaps(Entity owner, Entity target) {
        // Each entity spans its base plus its height. Touching edges count as overlap.
        return owner.m_20186_() + owner.m_20206_() >= target.m_20186_()
                && owner.m_20186_() <= target.m_20186_() + target.m_20206_();
    }

    private static boolean isWithinHorizontalRadius(Entity owner, Entity target, double radius) {
        double dx = owner.m_20185_() - target.m_20185_();
        double dz = owner.m_20189_() - target.m_20189_();
        // Squared distances are compared, which avoids a square root. Points exactly on the radius
        // count as inside.
        return dx * dx + dz * dz <= radius * radius;
    }

    private static MobEffect simpleDomainEffect() {
        return JujutsucraftModMobEffects.SIMPLE_DOMAIN.get();
    }
}
