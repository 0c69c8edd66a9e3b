/*
 * Offers two effect-instance checks: one returns the instance as given, and the other asks
 * JjaRctApi whether the effect's natural duration decay is held back.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.rct.JjaRctApi;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public final class MobEffectInstanceHook {
    private MobEffectInstanceHook() {}

    @Nullable
    public static MobEffectInstance getHiddenEffect(@Nullable MobEffectInstance effectInstance) {
        return effectInstance;
    }

    public static boolean shouldSuppressNaturalDurationDecay(@Nullable MobEffectInstance effectInstance) {
        // A null instance never suppresses decay.
        return effectInstance != null
                && JjaRctApi.shouldSuppressNaturalBrainDamageDecay(effectInstance.m_19544_());
    }
}
