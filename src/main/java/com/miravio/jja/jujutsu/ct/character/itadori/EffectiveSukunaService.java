/*
 * Decides whether a living entity counts as an active Sukuna host. hasRawSukunaEffect only checks
 * that the Sukuna effect is present. isEffectiveSukuna also reads the remaining times of the
 * suppression effect and unluck and hands them to the pure check isTemporarilyReleasedForState.
 * The host is effective unless that check reports a release. Non-living or null entities never
 * qualify.
 */
package com.miravio.jja.jujutsu.ct.character.itadori;

import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class EffectiveSukunaService {
    private EffectiveSukunaService() {
    }

    public static boolean hasRawSukunaEffect(@Nullable Entity entity) {
        return entity instanceof LivingEntity livingEntity && livingEntity.m_21023_(JjcEffects.get(JjcEffect.SUKUNA_EFFECT));
    }

    public static boolean isEffectiveSukuna(@Nullable Entity entity) {
        if (entity instanceof LivingEntity livingEntity) {
            MobEffectInstance sukuna = livingEntity.m_21124_(JjcEffects.get(JjcEffect.SUKUNA_EFFECT));
            if (sukuna == null) {
                return false;
            }
            MobEffectInstance suppression = livingEntity.m_21124_(JjaMobEffects.SUKUNA_SUPPRESSION.get());
            MobEffectInstance unluck = livingEntity.m_21124_(MobEffects.f_19590_);
            // A missing suppression or unluck effect is read as duration 0 and level 0. With no
            // suppression the pure check therefore returns false, and any entity holding the
            // Sukuna effect stays effective.
            int suppressionDuration = suppression == null ? 0 : suppression.m_19557_();
            int unluckDuration = unluck == null ? 0 : unluck.m_19557_();
            int unluckAmplifier = unluck == null ? 0 : unluck.m_19564_();
            return !isTemporarilyReleasedForState(
                    sukuna.m_19557_(),
                    suppressionDuration,
                    unluckDuration,
                    unluckAmplifier
            );
        }
        return false;
    }

    // Released while the Sukuna effect's remaining time does not exceed the suppression time,
    // reduced by the unluck duration weighted by its level.
    static boolean isTemporarilyReleasedForState(
            int sukunaDuration,
            int suppressionDuration,
            int unluckDuration,
            int unluckAmplifier
    ) {
        if (suppressionDuration <= 0 || sukunaDuration <= 0) {
            return false;
        }
        int unluckWeight = Math.max(0, unluckAmplifier + 1);
        // For example, Sukuna 100, suppression 300 and unluck 50 at amplifier 1 give weight 2 and
        // threshold 300 - 100 = 200; since 100 <= 200 the entity is released. Negative unluck
        // durations and amplifiers below -1 are clamped to zero weight, so they never raise the
        // threshold.
        int releaseThreshold = suppressionDuration - Math.max(0, unluckDuration) * unluckWeight;
        return sukunaDuration <= releaseThreshold;
    }

}
