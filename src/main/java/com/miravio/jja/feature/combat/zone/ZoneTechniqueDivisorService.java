/*
 * Divides cooldowns and costs by the zone charge divisor from JjaCombatZoneApi, and leaves values
 * unchanged when the divisor is 1.0 or less.
 */
package com.miravio.jja.feature.combat.zone;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class ZoneTechniqueDivisorService {
    private ZoneTechniqueDivisorService() {
    }

    public static int divideCooldownDuration(Entity entity, int originalDuration) {
        if (entity instanceof LivingEntity livingEntity) {
            double divisor = JjaCombatZoneApi.resolveChargeDivisor(livingEntity);
            if (divisor <= 1.0) {
                return originalDuration;
            }
            // Rounded to nearest and kept at least 1: 100 ticks at divisor 1.2 become 83.
            return Math.max(1, (int) Math.round(originalDuration / divisor));
        }
        return originalDuration;
    }

    public static double divideCurseCost(LivingEntity livingEntity, double originalCost) {
        double divisor = JjaCombatZoneApi.resolveChargeDivisor(livingEntity);
        // Costs stay fractional, with no rounding and no lower bound.
        return divisor > 1.0 ? originalCost / divisor : originalCost;
    }

    public static double divideResolvedTechniqueCost(LivingEntity livingEntity, double resolvedCost) {
        return divideCurseCost(livingEntity, resolvedCost);
    }
}
