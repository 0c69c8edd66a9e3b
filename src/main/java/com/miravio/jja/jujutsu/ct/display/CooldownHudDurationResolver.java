/*
 * Finds the largest positive m_19557_ value along a chain of effect instances, where each instance
 * may expose another one through CooldownHudHiddenEffectAccess. The sync service uses the result
 * as the tick count it sends to the client.
 */
package com.miravio.jja.jujutsu.ct.display;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

final class CooldownHudDurationResolver {
    /**
     * Caps the chain walk, so a very long chain stops after 32 instances.
     */
    private static final int MAX_HIDDEN_EFFECT_DEPTH = 32;

    private CooldownHudDurationResolver() {
    }

    /**
     * Reads the starting value from the instance itself, and a null instance starts from 0.
     */
    public static int resolveLongestFiniteDuration(@Nullable MobEffectInstance effectInstance) {
        return resolveLongestFiniteDuration(effectInstance, effectInstance == null ? 0 : effectInstance.m_19557_());
    }

    public static int resolveLongestFiniteDuration(@Nullable MobEffectInstance effectInstance, int originalDuration) {
        // Null instances and non-positive starting values skip the walk: a starting value of -1
        // returns 0, while a null instance passed with 40 returns 40.
        if (effectInstance == null || originalDuration <= 0 || originalDuration == -1) {
            return Math.max(originalDuration, 0);
        }

        int longestDuration = originalDuration;
        // This identity set ends the loop if an instance shows up again in its own chain.
        Set<MobEffectInstance> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        MobEffectInstance current = effectInstance;
        int depth = 0;
        while (current != null && depth < MAX_HIDDEN_EFFECT_DEPTH && visited.add(current)) {
            int duration = current.m_19557_();
            // Example: a start of 100, a hidden value of 300 and a next hidden value of -1 give
            // 300, because -1 is never taken.
            if (duration > longestDuration && duration != -1) {
                longestDuration = duration;
            }
            current = hiddenEffect(current);
            depth++;
        }
        return longestDuration;
    }

    @Nullable
    private static MobEffectInstance hiddenEffect(MobEffectInstance effectInstance) {
        return effectInstance instanceof CooldownHudHiddenEffectAccess access
                ? access.jja$getHiddenEffect()
                : null;
    }
}
