/*
 * Raises a build speed to floor(1.05^value) of the entity's MobEffects.f_19600_ effect when that
 * is larger; otherwise the speed is returned unchanged.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class DomainBarrierSpeedScaling {
    private DomainBarrierSpeedScaling() {}

    public static double scale(Entity entity, double originalSpeed) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance strengthEffect = livingEntity.m_21124_(MobEffects.f_19600_);
            if (strengthEffect != null) {
                // 1.05^n stays below 2 until n reaches 15, so lower values yield 1.
                double strengthSpeed = Math.floor(Math.pow(1.05, strengthEffect.m_19564_()));
                return Math.max(originalSpeed, strengthSpeed);
            }
        }
        return originalSpeed;
    }
}
