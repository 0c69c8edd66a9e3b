/*
 * Turns a domain root value into per-tick decay, but only against a living target whose
 * simple-domain effect has an amplifier above zero. The rounded root is scaled by the
 * owner-to-target combat strength ratio. The fractional result is then released as whole steps
 * spread across game ticks.
 */
package com.miravio.jja.jujutsu.barrier.antidomain;

import com.miravio.jja.combat.CombatStrength;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Resolves the decay a target's central simple domain applies against a domain owner. */
public final class AntiDomainErosion {
    private static final double EPSILON = 1.0E-9;

    private AntiDomainErosion() {
    }

    /**
     * Returns decay in tenths. Any non-living target, null owner, missing simple domain or
     * amplifier of zero yields 0.0.
     */
    public static double resolveDecayRoot(double originalRoot, Entity domainOwner, Entity target) {
        if (!(target instanceof LivingEntity livingTarget) || domainOwner == null) {
            return 0.0;
        }

        MobEffectInstance simpleDomain = livingTarget.m_21124_(JjcEffects.get(JjcEffect.SIMPLE_DOMAIN));
        if (simpleDomain == null || !isCentralEffect(simpleDomain.m_19564_())) {
            return 0.0;
        }

        // Rounds the root and clamps it so a negative root contributes nothing.
        int centralBase = Math.max((int) Math.round(originalRoot), 0);
        double strengthRatio = CombatStrength.ratio(domainOwner, target);
        long gameTime = domainOwner.m_9236_().m_46467_();
        int visibleErosion = distributedErosion(centralBase, strengthRatio, gameTime);
        // Each whole erosion step is worth 0.1 decay, so 3 steps give 0.3.
        return visibleErosion / 10.0;
    }

    /** Spreads a fractional per-tick erosion over ticks as whole steps. */
    static int distributedErosion(int centralBase, double strengthRatio, long gameTime) {
        double total = Math.max(centralBase, 0) * Math.max(strengthRatio, 0.0);
        long safeTime = Math.max(gameTime, 0L);
        // Differencing the floors of cumulative totals releases exactly one step per whole unit
        // crossed. With base 3 and ratio 0.5, the total is 1.5, and ticks 0 and 1 give 1 then 2.
        // EPSILON keeps products that should be whole from flooring one short.
        double floorAfter = Math.floor((safeTime + 1L) * total + EPSILON);
        double floorBefore = Math.floor(safeTime * total + EPSILON);
        return Math.max((int) (floorAfter - floorBefore), 0);
    }

    static boolean isCentralEffect(int amplifier) {
        // Amplifier zero does not count as central and so produces no decay.
        return amplifier > 0;
    }
}
