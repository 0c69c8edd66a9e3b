/*
 * Raises the speed given for an entity that has MobEffects.f_19600_ to at least
 * floor(1.05^amplifier), leaving it unchanged for entities that aren't living or don't have the
 * effect.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * バリア通過時の最大スピード補正。
 */
public final class DomainBarrierSpeedScaling {
    private DomainBarrierSpeedScaling() {
    }

    public static double scale(Entity entity, double originalSpeed) {
        if (!(entity instanceof LivingEntity living)) {
            return originalSpeed;
        }
        MobEffectInstance effect = living.m_21124_(MobEffects.f_19600_);
        if (effect == null) {
            return originalSpeed;
        }
        // Example: amplifier 0 gives 1, amplifier 14 gives floor(1.98) = 1, and amplifier 15 gives
        // floor(2.08) = 2. A higher original speed is always kept.
        double strengthSpeed = Math.floor(Math.pow(1.05D, effect.m_19564_()));
        return Math.max(originalSpeed, strengthSpeed);
    }
}
