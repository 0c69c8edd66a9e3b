package com.miravio.jja.jujutsu.ce.fbe;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * A defender under Falling Blossom Emotion is protected outside domains too, and neutralization
 * does not strip that protection.
 */
public final class FallingBlossomEmotionDamageRules {
    /**
     * Each amplifier level above 0 adds a tenth to the base reduction.
     */
    private static final double REDUCTION_PER_AMPLIFIER = 0.1D;

    private FallingBlossomEmotionDamageRules() {
    }

    public static boolean allowOutsideDomain(boolean defenseImmune, @Nullable Entity defender) {
        return defenseImmune || fbe(defender) != null;
    }

    public static boolean allowWithoutNeutralization(boolean defenseImmune, @Nullable Entity defender) {
        return defenseImmune || fbe(defender) != null;
    }

    /**
     * The neutralization effect JJC reads for the gate is hidden from a defender under FBE.
     */
    @Nullable
    public static MobEffectInstance resolveNeutralizationGateEffect(@Nullable MobEffectInstance defenseEffect, @Nullable MobEffect effect,
            @Nullable Entity defender) {
        return fbe(defender) != null ? null : defenseEffect;
    }

    public static double scaleBaseReduction(double rawBaseReduction, @Nullable Entity defender, @Nullable Entity attacker) {
        MobEffectInstance fbe = fbe(defender);
        return fbe == null ? rawBaseReduction : rawBaseReduction * (1.0D + REDUCTION_PER_AMPLIFIER * Math.max(0, fbe.m_19564_()));
    }

    @Nullable
    private static MobEffectInstance fbe(@Nullable Entity defender) {
        if (!(defender instanceof LivingEntity living)) {
            return null;
        }
        MobEffect effect = JjcEffects.get(JjcEffect.FALLING_BLOSSOM_EMOTION);
        return effect == null ? null : living.m_21124_(effect);
    }
}
