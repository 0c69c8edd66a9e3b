package com.miravio.jja.jujutsu.ce.zone;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;

/**
 * Zone no longer boosts damage: its gain comes from shorter charges, cooldowns and costs
 * (ZoneTechniqueScaling).
 */
public final class ZoneEffectPolicy {
    private ZoneEffectPolicy() {
    }

    public static boolean shouldApplyDamageBoost() {
        return false;
    }

    /**
     * Ranged ammo keeps the strength effect its source hands it; Zone adds nothing on top.
     */
    @Nullable
    public static MobEffectInstance adjustRangedStrengthEffect(@Nullable Entity source, @Nullable MobEffectInstance effect) {
        return effect;
    }
}
