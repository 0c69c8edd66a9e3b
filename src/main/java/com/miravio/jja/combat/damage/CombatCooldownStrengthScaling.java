/*
 * Shortens a physical attacker's combat cooldown by the combined levels of the effect looked up
 * under MobEffects.f_19600_ and the physical-gifted amplifier from AttackClassificationContext.
 * Attack speed penalties pass through unchanged.
 */
package com.miravio.jja.combat.damage;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

final class CombatCooldownStrengthScaling {
    private CombatCooldownStrengthScaling() {
    }

    public static double scaleAttackSpeedPenalty(Entity entity, double originalPenalty) {
        return originalPenalty;
    }

    /**
     * Non-living entities, and attacks that AttackOriginContext does not mark as physical, keep
     * the original duration.
     */
    public static int adjustPhysicalCombatCooldown(Entity entity, int originalDuration) {
        if (!(entity instanceof LivingEntity livingEntity) || !isPhysicalAttack(entity)) {
            return originalDuration;
        }

        MobEffectInstance strengthEffect = livingEntity.m_21124_(MobEffects.f_19600_);
        int reduction =
                resolveEffectReduction(
                        effectAmplifier(strengthEffect),
                        AttackClassificationContext.physicalGiftedAmplifier(livingEntity));
        return adjustPhysicalCombatCooldown(originalDuration, reduction);
    }

    private static boolean isPhysicalAttack(Entity entity) {
        if (entity == null) {
            return false;
        }
        return AttackOriginContext.isPhysicalAttack(entity);
    }

    /**
     * The result never drops below 5 and never exceeds the original, and a negative reduction
     * counts as 0. For example, 20 with reduction 3 gives 17, 20 with 30 gives 5, and 3 with 0
     * stays 3 rather than rising to 5.
     */
    static int adjustPhysicalCombatCooldown(int originalDuration, int reduction) {
        int reducedDuration = Math.max(5, originalDuration - Math.max(reduction, 0));
        return Math.min(originalDuration, reducedDuration);
    }

    static int resolveEffectReduction(MobEffectInstance strengthEffect, MobEffectInstance physicalGiftedEffect) {
        return resolveEffectReduction(effectAmplifier(strengthEffect), effectAmplifier(physicalGiftedEffect));
    }

    static int resolveEffectReduction(int strengthAmplifier, int physicalGiftedAmplifier) {
        return effectLevel(strengthAmplifier) + effectLevel(physicalGiftedAmplifier);
    }

    private static int effectAmplifier(MobEffectInstance effect) {
        return effect == null ? -1 : effect.m_19564_();
    }

    /**
     * Turns an amplifier into a level: -1 (an absent effect) gives 0, 0 gives 1, and anything
     * below -1 also gives 0.
     */
    private static int effectLevel(int amplifier) {
        return Math.max(amplifier + 1, 0);
    }
}
