/*
 * Rebuilds the zone effect on a living target as a stack of tiers each time another zone instance
 * arrives. apply checks the incoming instance, reads the target's existing zone instance, clears
 * it, then adds one instance per amplifier from 0 up to one above the old amplifier, each lasting
 * half as long as the one before. Only the incoming instance's effect type and display flags carry
 * over; its own duration and amplifier are ignored.
 */
package com.miravio.jja.jujutsu.ce.zone;

import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class BlackFlashZoneStackService {
    /**
     * Duration of tier 0 is 6000 ticks, which is five minutes at the game's 20 ticks per second.
     */
    static final int BASE_DURATION_TICKS = 6000;

    private BlackFlashZoneStackService() {}

    public static boolean apply(LivingEntity target, MobEffectInstance incomingZoneEffect) {
        if (!isBlackFlashZoneEffect(target, incomingZoneEffect)) {
            return false;
        }

        // This is read before m_21195_ runs because the old amplifier sets how many tiers are
        // rebuilt; for example, an old amplifier of 1 gives top 2 and three tiers.
        MobEffectInstance currentZoneEffect = target.m_21124_(zoneEffect());
        target.m_21195_(zoneEffect());

        boolean applied = false;
        for (ZoneTier tier : tiersForTopAmplifier(topAmplifierAfterBlackFlash(currentZoneEffect))) {
            // The result is true if m_7292_ accepted at least one tier.
            applied |= target.m_7292_(toEffectInstance(incomingZoneEffect, tier));
        }
        return applied;
    }

    static boolean isBlackFlashZoneEffect(LivingEntity target, MobEffectInstance incomingEffect) {
        return target != null
                && incomingEffect != null
                && incomingEffect.m_19544_() == zoneEffect();
    }

    static int topAmplifierAfterBlackFlash(MobEffectInstance currentZoneEffect) {
        // A missing instance counts as top 0, so the first arrival yields a single tier.
        return currentZoneEffect == null ? 0 : topAmplifierAfterBlackFlash(currentZoneEffect.m_19564_());
    }

    static int topAmplifierAfterBlackFlash(int currentAmplifier) {
        // At Integer.MAX_VALUE the sum wraps negative, and tiersForTopAmplifier then clamps it to
        // 0.
        return currentAmplifier + 1;
    }

    // Each higher tier lasts half as long as the one below it.
    static int durationForAmplifier(int amplifier) {
        // Amplifiers 0, 1 and 2 give 6000, 3000 and 1500. Negative amplifiers are treated as 0,
        // and from amplifier 12 on the floored quotient is 1 or less, so the result stays at 1.
        return Math.max(1, (int) Math.floor(BASE_DURATION_TICKS / Math.pow(2.0, Math.max(0, amplifier))));
    }

    static List<ZoneTier> tiersForTopAmplifier(int topAmplifier) {
        // A negative top still yields one tier at amplifier 0; a top of 2 yields (0, 6000), (1,
        // 3000), (2, 1500).
        int safeTopAmplifier = Math.max(0, topAmplifier);
        List<ZoneTier> tiers = new ArrayList<>(safeTopAmplifier + 1);
        for (int amplifier = 0; amplifier <= safeTopAmplifier; amplifier++) {
            tiers.add(new ZoneTier(amplifier, durationForAmplifier(amplifier)));
        }
        return tiers;
    }

    /**
     * The effect and the three boolean flags of MobEffectInstance's constructor come from the
     * template, while duration and amplifier come from the tier.
     */
    private static MobEffectInstance toEffectInstance(MobEffectInstance template, ZoneTier tier) {
        return new MobEffectInstance(
                template.m_19544_(),
                tier.durationTicks(),
                tier.amplifier(),
                template.m_19571_(),
                template.m_19572_(),
                template.m_19575_());
    }

    private static MobEffect zoneEffect() {
        return JjcEffects.get(JjcEffect.ZONE);
    }

    record ZoneTier(int amplifier, int durationTicks) {}
}
