/*
 * Shrinks technique cooldowns and costs while a living entity carries the zone effect, all through
 * the one divisor that chargeDivisor computes.
 */
package com.miravio.jja.jujutsu.ce.zone;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ZoneTechniqueScaling {
    private ZoneTechniqueScaling() {}

    public static double chargeDivisor(LivingEntity entity) {
        MobEffectInstance zone = entity.m_21124_(JjcEffects.get(JjcEffect.ZONE));
        // The divisor is 1.0 without zone, otherwise 1.2 plus 0.1 per amplifier step; m_19564_
        // returning 2 gives 1.4.
        return zone == null ? 1.0D : 1.2D + 0.1D * zone.m_19564_();
    }

    public static int divideCooldownDuration(Entity entity, int originalDuration) {
        if (entity instanceof LivingEntity livingEntity) {
            double divisor = chargeDivisor(livingEntity);
            // A divisor of 1.0 or less leaves the duration as is. Otherwise 100 ticks over 1.4
            // rounds to 71, and the floor of 1 turns even a duration of 0 into 1.
            return divisor <= 1.0D ? originalDuration : Math.max(1, (int) Math.round(originalDuration / divisor));
        }
        return originalDuration;
    }

    public static double divideCurseCost(LivingEntity livingEntity, double originalCost) {
        double divisor = chargeDivisor(livingEntity);
        // Costs are divided with no rounding and no floor, and a divisor of 1.0 or less leaves
        // them unchanged.
        return divisor > 1.0D ? originalCost / divisor : originalCost;
    }

    public static double divideResolvedTechniqueCost(LivingEntity livingEntity, double resolvedCost) {
        return divideCurseCost(livingEntity, resolvedCost);
    }
}
