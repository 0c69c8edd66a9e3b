/*
 * Rebuilds a living target's zone effect as a ladder of tiers when apply receives a zone instance,
 * and returns false without touching the target otherwise. The current zone amplifier sets the new
 * top tier. Each amplifier from 0 up to that top is added as its own instance, with a duration
 * that halves at each step and all other settings copied from the incoming instance.
 */
package com.miravio.jja.feature.combat.zone;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class BlackFlashZoneStackService {
    /**
     * 60 * 20 * 5 = 6000 ticks, the duration given to amplifier 0.
     */
    static final int BASE_DURATION_TICKS = 60 * 20 * 5;

    private BlackFlashZoneStackService() {
    }

    public static boolean apply(LivingEntity target, MobEffectInstance incomingZoneEffect) {
        if (!isBlackFlashZoneEffect(target, incomingZoneEffect)) {
            return false;
        }

        // Read before the m_21195_ call so the existing amplifier still sets the new top tier.
        MobEffectInstance currentZoneEffect = target.m_21124_(zoneEffect());
        target.m_21195_(zoneEffect());

        boolean applied = false;
        // Example: a current amplifier of 1 gives top 2 and tiers (0, 6000), (1, 3000), (2, 1500);
        // the result is true if any m_7292_ call returned true.
        for (ZoneTier tier : tiersForTopAmplifier(topAmplifierAfterBlackFlash(currentZoneEffect))) {
            applied |= target.m_7292_(toEffectInstance(incomingZoneEffect, tier));
        }
        return applied;
    }

    static boolean isBlackFlashZoneEffect(LivingEntity target, MobEffectInstance incomingEffect) {
        return target != null && incomingEffect != null && incomingEffect.m_19544_() == zoneEffect();
    }

    static int topAmplifierAfterBlackFlash(MobEffectInstance currentZoneEffect) {
        // With no current instance the top is 0, not 1, so the first application yields a single
        // tier.
        return currentZoneEffect == null ? 0 : topAmplifierAfterBlackFlash(currentZoneEffect.m_19564_());
    }

    static int topAmplifierAfterBlackFlash(int currentAmplifier) {
        return currentAmplifier + 1;
    }

    static int durationForAmplifier(int amplifier) {
        // Negative amplifiers count as 0, and the result never drops below 1 tick: amplifier 13
        // gives 6000 / 8192, floored to 0, then raised to 1.
        return Math.max(1, (int) Math.floor(BASE_DURATION_TICKS / Math.pow(2.0, Math.max(0, amplifier))));
    }

    static List<ZoneTier> tiersForTopAmplifier(int topAmplifier) {
        int safeTopAmplifier = Math.max(0, topAmplifier);
        List<ZoneTier> tiers = new ArrayList<>(safeTopAmplifier + 1);
        for (int amplifier = 0; amplifier <= safeTopAmplifier; amplifier++) {
            tiers.add(new ZoneTier(amplifier, durationForAmplifier(amplifier)));
        }
        return tiers;
    }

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
        return JujutsucraftModMobEffects.ZONE.get();
    }

    record ZoneTier(int amplifier, int durationTicks) {
    }
}
