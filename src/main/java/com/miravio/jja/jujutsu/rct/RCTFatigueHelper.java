package com.miravio.jja.jujutsu.rct;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

/**
 * RCT fatigue: extra time is added to JJC's fatigue effect, up to a five-minute cap.
 */
final class RCTFatigueHelper {
    static final int MAX_FATIGUE_TICKS = 20 * 60 * 5;

    private RCTFatigueHelper() {
    }

    /**
     * A duration already above the cap is kept; added time never pushes past it.
     */
    static int resolveNextFatigueDuration(int currentDuration, int extraTicks) {
        int current = Math.max(0, currentDuration);
        long next = (long) current + Math.max(0, extraTicks);
        return (int) Math.max(current, Math.min(next, MAX_FATIGUE_TICKS));
    }

    /**
     * Adds fatigue when there is something to add and the fatigue effect exists; keeps the current
     * amplifier.
     */
    static void addRctFatigueIfPresent(LivingEntity entity, int extraTicks) {
        MobEffect fatigue = JjcEffects.get(JjcEffect.FATIGUE);
        if (entity == null || fatigue == null || extraTicks <= 0) {
            return;
        }
        MobEffectInstance current = entity.m_21124_(fatigue);
        int currentDuration = current == null ? 0 : current.m_19557_();
        int amplifier = current == null ? 0 : current.m_19564_();
        entity.m_7292_(new MobEffectInstance(fatigue, resolveNextFatigueDuration(currentDuration, extraTicks), amplifier, false, false));
    }
}
