/*
 * Finds the longest finite duration in an effect instance and in the chain of instances reached
 * through CooldownHudHiddenEffectAccess. The search starts from the caller's original duration and
 * follows the hidden-effect links one at a time, keeping the largest duration that is not -1. The
 * walk ends at a null link, at an instance it has already seen, or after 32 steps.
 */
package com.miravio.jja.feature.jja.technique.shared.display;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public final class CooldownHudDurationResolver {
    private static final int MAX_HIDDEN_EFFECT_DEPTH = 32;

    private CooldownHudDurationResolver() {
    }

    public static int resolveLongestFiniteDuration(@Nullable MobEffectInstance effectInstance) {
        return resolveLongestFiniteDuration(effectInstance, effectInstance == null ? 0 : effectInstance.m_19557_());
    }

    public static int resolveLongestFiniteDuration(@Nullable MobEffectInstance effectInstance, int originalDuration) {
        // If the instance is null, a positive given duration is returned as it is. A non-positive
        // duration, -1 included, yields 0 without any walk.
        if (effectInstance == null || originalDuration <= 0 || originalDuration == -1) {
            return Math.max(originalDuration, 0);
        }
        int resolvedDuration = originalDuration;
        // The set compares by identity, so a cycle of hidden links ends the loop even when two
        // instances would compare equal by value.
        Set<MobEffectInstance> visitedInstances = Collections.newSetFromMap(new IdentityHashMap<>());
        MobEffectInstance current = effectInstance;
        for (int depth = 0; current != null && depth < MAX_HIDDEN_EFFECT_DEPTH && visitedInstances.add(current); depth++) {
            int duration = current.m_19557_();
            // The starting instance's own duration is checked too, and -1 never wins. For example,
            // an original of 100 and a chain of 100, -1 and 400 gives 400.
            if (duration > resolvedDuration && duration != -1) {
                resolvedDuration = duration;
            }
            current = hiddenEffect(current);
        }
        return resolvedDuration;
    }

    @Nullable
    private static MobEffectInstance hiddenEffect(MobEffectInstance effectInstance) {
        if (effectInstance instanceof CooldownHudHiddenEffectAccess hiddenEffectAccess) {
            return hiddenEffectAccess.jja$getHiddenEffect();
        }
        return null;
    }
}
