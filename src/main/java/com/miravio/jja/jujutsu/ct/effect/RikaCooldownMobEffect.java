package com.miravio.jja.jujutsu.ct.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful-category cooldown effect for Rika. Only its colour is set here; the client subclass adds
 * the icon.
 */
public class RikaCooldownMobEffect extends MobEffect {
    private static final int RIKA_COOLDOWN_COLOR = 0x5E4B72;

    public RikaCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, RIKA_COOLDOWN_COLOR);
    }
}
