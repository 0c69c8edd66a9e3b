/*
 * Shortens an entity's physical combat cooldown by the summed levels of its strength and physical
 * gifted effects, but only when it is a living entity whose player variables flag a physical
 * attack. The result is kept at or above 5 and never above the original duration;
 * scaleAttackSpeedPenalty returns its input unchanged.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class CombatCooldownStrengthScaling {
    private CombatCooldownStrengthScaling() {
    }

    public static double scaleAttackSpeedPenalty(Entity entity, double originalPenalty) {
        return originalPenalty;
    }

    public static int adjustPhysicalCombatCooldown(Entity entity, int originalDuration) {
        if (entity instanceof LivingEntity livingEntity && isPhysicalAttack(entity)) {
            MobEffectInstance strengthEffect = livingEntity.m_21124_(MobEffects.f_19600_);
            MobEffectInstance physicalGiftedEffect = livingEntity.m_21124_(
                    JujutsucraftModMobEffects.PHYSICAL_GIFTED_EFFECT.get());
            int reduction = resolveEffectReduction(strengthEffect, physicalGiftedEffect);
            return adjustPhysicalCombatCooldown(originalDuration, reduction);
        }
        return originalDuration;
    }

    /**
     * A null player-variables lookup means the attack is not treated as physical.
     */
    private static boolean isPhysicalAttack(Entity entity) {
        if (entity == null) {
            return false;
        }
        JujutsucraftModVariables.PlayerVariables playerVariables =
                JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
        return playerVariables != null && playerVariables.PhysicalAttack;
    }

    /**
     * Example: 20 with reduction 3 gives 17; 20 with reduction 30 clamps to 5; an original of 3
     * stays 3, because the final min with the original overrides the floor of 5; a negative
     * reduction counts as 0.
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
     * Amplifier 0 is level 1 and a missing effect's -1 is level 0, so strength amplifier 1 plus
     * physical gifted amplifier 0 reduces the cooldown by 2 + 1 = 3.
     */
    private static int effectLevel(int amplifier) {
        return Math.max(amplifier + 1, 0);
    }
}
