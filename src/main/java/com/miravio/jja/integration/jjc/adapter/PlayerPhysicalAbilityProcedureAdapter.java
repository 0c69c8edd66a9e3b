package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Static entry points around JJC's physical ability procedure for the complete physical gifted
 * state.
 */
public final class PlayerPhysicalAbilityProcedureAdapter {
    /**
     * Amplifier 0 is the partial gift; from 1 on the gift counts as complete.
     */
    private static final int COMPLETE_PHYSICAL_GIFTED_AMPLIFIER = 1;
    private static final int REGENERATION_DURATION = 40;

    private PlayerPhysicalAbilityProcedureAdapter() {
    }

    public static boolean hasCompletePhysicalGifted(@Nullable MobEffectInstance effect) {
        return effect != null && effect.m_19564_() >= COMPLETE_PHYSICAL_GIFTED_AMPLIFIER;
    }

    /**
     * Keeps a short hidden Regeneration running while the gift is complete; an existing
     * Regeneration is left alone.
     */
    public static void applyCompletePhysicalGiftedRegeneration(Entity entity) {
        if (entity instanceof LivingEntity livingEntity
                && hasCompletePhysicalGifted(livingEntity.m_21124_(JjcEffects.get(JjcEffect.PHYSICAL_GIFTED_EFFECT)))
                && !livingEntity.m_21023_(MobEffects.f_19605_)) {
            livingEntity.m_7292_(new MobEffectInstance(MobEffects.f_19605_, REGENERATION_DURATION, 0, false, false));
        }
    }

    public static void tickTechniqueProgression(Entity entity) {
        PlayerPhysicalAbilityTechniqueAdapterSupport.tickTechniqueProgression(entity);
    }

    public static void applyObservedDoubleJumpEffect(Entity entity) {
        PlayerPhysicalAbilityTechniqueAdapterSupport.applyObservedDoubleJumpEffect(entity);
    }

    public static void applyHanamiEyeDefenseAttributes(Entity entity) {
        PlayerPhysicalAbilityTechniqueAdapterSupport.applyHanamiEyeDefenseAttributes(entity);
    }
}
