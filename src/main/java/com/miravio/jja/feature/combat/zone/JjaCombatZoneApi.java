/*
 * Public entry point for zone-based scaling: it computes the charge divisor from the entity's zone
 * effect itself and forwards cooldown, cost and charge-threshold queries to
 * ZoneTechniqueDivisorService and ZoneChargeThresholdService. The divisor service calls
 * resolveChargeDivisor back here, so the divisor formula lives only in that method. The boolean
 * and threshold methods pass the caller's original value through unchanged and return the
 * threshold service's answer.
 */
package com.miravio.jja.feature.combat.zone;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class JjaCombatZoneApi {
    private JjaCombatZoneApi() {
    }

    /**
     * Returns 1.0 when there is no zone effect, otherwise 1.2 plus 0.1 per amplifier level:
     * amplifier 0 gives 1.2 and amplifier 3 gives 1.5. The divisor service treats 1.0 or less as
     * no scaling.
     */
    public static double resolveChargeDivisor(LivingEntity livingEntity) {
        MobEffectInstance zoneEffect = livingEntity.m_21124_((MobEffect) JujutsucraftModMobEffects.ZONE.get());
        if (zoneEffect == null) {
            return 1.0;
        }
        return 1.2 + 0.1 * zoneEffect.m_19564_();
    }

    /**
     * Accepts any Entity; the divisor service returns the duration unchanged for entities that are
     * not living.
     */
    public static int divideCooldownDuration(Entity entity, int originalDuration) {
        return ZoneTechniqueDivisorService.divideCooldownDuration(entity, originalDuration);
    }

    public static double divideCurseCost(LivingEntity livingEntity, double originalCost) {
        return ZoneTechniqueDivisorService.divideCurseCost(livingEntity, originalCost);
    }

    public static double divideResolvedTechniqueCost(LivingEntity livingEntity, double resolvedCost) {
        return ZoneTechniqueDivisorService.divideResolvedTechniqueCost(livingEntity, resolvedCost);
    }

    public static boolean isCnt6AtOrPastZoneDividedFullThreshold(Entity entity, boolean original) {
        return ZoneChargeThresholdService.isCnt6AtOrPastZoneDividedFullThreshold(entity, original);
    }

    public static boolean isCnt6BeforeZoneDividedFullThreshold(Entity entity, boolean original) {
        return ZoneChargeThresholdService.isCnt6BeforeZoneDividedFullThreshold(entity, original);
    }

    public static boolean isCnt5PastZoneDividedChantThreshold(Entity entity, boolean original) {
        return ZoneChargeThresholdService.isCnt5PastZoneDividedChantThreshold(entity, original);
    }

    public static boolean isCnt1AtOrPastZoneDividedChargeWindowThreshold(Entity entity, boolean original) {
        return ZoneChargeThresholdService.isCnt1AtOrPastZoneDividedChargeWindowThreshold(entity, original);
    }

    public static boolean isCnt1PastZoneDividedChargeWindowThreshold(Entity entity, boolean original) {
        return ZoneChargeThresholdService.isCnt1PastZoneDividedChargeWindowThreshold(entity, original);
    }

    /**
     * Two overloads let callers holding either an Entity or a LivingEntity reach the threshold
     * service, chosen by static type.
     */
    public static double zoneDividedThreshold(Entity entity, double threshold) {
        return ZoneChargeThresholdService.zoneDividedThreshold(entity, threshold);
    }

    public static double zoneDividedThreshold(LivingEntity livingEntity, double threshold) {
        return ZoneChargeThresholdService.zoneDividedThreshold(livingEntity, threshold);
    }
}
