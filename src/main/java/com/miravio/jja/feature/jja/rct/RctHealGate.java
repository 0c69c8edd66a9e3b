/*
 * Decides whether RCT still has healing to do and where the auto-RCT health threshold lies.
 */
package com.miravio.jja.feature.jja.rct;

import com.miravio.jja.feature.jja.soul.JjaSoulApi;
import com.miravio.jja.feature.player.health.body.JjaBodyHealthApi;

import net.minecraft.world.entity.LivingEntity;

public final class RctHealGate {
    private static final double AUTO_RCT_HEALTH_MARGIN = 0.5D;

    private RctHealGate() {
    }

    /**
     * True only when body health is effectively full and the soul is at its RCT limit; whether
     * zero-health parts and the soul are counted is decided per entity. A null entity counts as
     * healed.
     */
    public static boolean isRctFullyHealed(LivingEntity entity) {
        if (entity == null) {
            return true;
        }

        return JjaBodyHealthApi.isEffectivelyAtFullRecoverableHealth(
                entity,
                RctEffectSupport.canSelfRctRestoreZeroParts(entity))
                && JjaSoulApi.isAtRctRecoverableLimit(entity, JjaSoulApi.canObserveSoul(entity));
    }

    public static boolean isBelowAutoRctThreshold(LivingEntity entity) {
        if (entity == null) {
            return false;
        }
        return JjaBodyHealthApi.getEffectiveHealth(entity) < autoRctThreshold(entity);
    }

    public static boolean isAtOrAboveAutoRctThreshold(LivingEntity entity) {
        return !isBelowAutoRctThreshold(entity);
    }

    /**
     * Example: an effective max of 20.0 gives 19.5, so 19.4 is below the threshold and 19.5 is at
     * or above it; a max under 0.5 clamps to 0.
     */
    private static double autoRctThreshold(LivingEntity entity) {
        return Math.max(0.0D, JjaBodyHealthApi.getEffectiveMaxHealth(entity) - AUTO_RCT_HEALTH_MARGIN);
    }
}
