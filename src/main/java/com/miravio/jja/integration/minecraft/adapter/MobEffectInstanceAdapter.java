/*
 * Freezes the natural countdown of effects that `RCTBrainService` marks as brain damage, and
 * passes hidden effects through unchanged.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.rct.RCTBrainService;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public final class MobEffectInstanceAdapter {
    private MobEffectInstanceAdapter() {
    }

    @Nullable
    public static MobEffectInstance getHiddenEffect(@Nullable MobEffectInstance hiddenEffect) {
        // Returns its argument as is; null in gives null out.
        return hiddenEffect;
    }

    public static int resolveNaturalDurationAfterTick(@Nullable MobEffectInstance effect, int durationAfterVanillaTick) {
        // The instance's `m_19557_()` value is treated as the duration before the tick. With a
        // null effect both durations are equal, so the vanilla value comes back.
        int durationBeforeVanillaTick = effect == null ? durationAfterVanillaTick : effect.m_19557_();
        boolean preserveBrainDamageDuration = effect != null
                && RCTBrainService.shouldSuppressNaturalBrainDamageDecay(effect.m_19544_());
        return resolveNaturalDurationAfterTick(
                preserveBrainDamageDuration,
                durationBeforeVanillaTick,
                durationAfterVanillaTick
        );
    }

    static int resolveNaturalDurationAfterTick(
            boolean preserveBrainDamageDuration,
            int durationBeforeVanillaTick,
            int durationAfterVanillaTick
    ) {
        // Example: before 200 and after 199 returns 200 when preserving, so that effect never
        // counts down here; otherwise it returns 199.
        return preserveBrainDamageDuration ? durationBeforeVanillaTick : durationAfterVanillaTick;
    }
}
