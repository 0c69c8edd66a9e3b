/*
 * Rewrites Infinity effect instances so they are applied without particles or an icon, and returns
 * every other effect, or null, as the same object.
 */
package com.miravio.jja.feature.jja.technique.shared.effect;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;

public final class InfinityEffectVisibility {
    private InfinityEffectVisibility() {
    }

    public static MobEffectInstance normalize(MobEffectInstance effectInstance) {
        if (effectInstance == null || !isInfinityEffect(effectInstance.m_19544_())) {
            return effectInstance;
        }

        // The copy keeps the effect and the three values read from the original; only the last two
        // constructor flags, visible and showIcon, are forced to false.
        return new MobEffectInstance(
                effectInstance.m_19544_(),
                effectInstance.m_19557_(),
                effectInstance.m_19564_(),
                effectInstance.m_19571_(),
                false,
                false
        );
    }

    private static boolean isInfinityEffect(MobEffect effect) {
        return effect == JujutsucraftModMobEffects.INFINITY_EFFECT.get();
    }
}
