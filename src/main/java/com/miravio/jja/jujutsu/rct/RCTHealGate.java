/*
 * Decides when an entity counts as fully healed by RCT and when it has dropped below the auto-RCT
 * trigger point, based on body health queries and recovery constraints.
 */
package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;

import net.minecraft.world.entity.LivingEntity;

public final class RCTHealGate {
    private static final double AUTO_RCT_HEALTH_MARGIN = 0.5D;

    private RCTHealGate() {
    }

    /**
     * A null entity counts as healed, so callers treat it as needing no self RCT. Both body health
     * and the recoverable limit must be satisfied.
     */
    public static boolean isRctFullyHealed(LivingEntity entity) {
        if (entity == null) {
            return true;
        }
        return BodyHealthQuery.isAtFullRecoverableHealth(entity, RCTEffectSupport.canSelfRctRestoreZeroParts(entity))
                && RCTRecoveryConstraints.isAtRecoverableLimit(entity, RCTRecoveryConstraints.canObserveSoul(entity));
    }

    public static boolean isBelowAutoRctThreshold(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return BodyHealthQuery.effectiveHealth(entity) < autoRctThreshold(entity);
    }

    /**
     * Maximum effective health minus 0.5, floored at 0; with a maximum of 20 the threshold is
     * 19.5, so 19.6 health is not below it.
     */
    private static double autoRctThreshold(LivingEntity entity) {
        return Math.max(0.0D, BodyHealthQuery.effectiveMaxHealth(entity) - AUTO_RCT_HEALTH_MARGIN);
    }
}
