package com.miravio.jja.jujutsu.ct.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful-category suppression effect for Sukuna. Only its colour is set here; the client subclass
 * adds the icon.
 */
public class SukunaSuppressionMobEffect extends MobEffect {
    private static final int SUKUNA_SUPPRESSION_COLOR = 0xF07A22;

    public SukunaSuppressionMobEffect() {
        super(MobEffectCategory.HARMFUL, SUKUNA_SUPPRESSION_COLOR);
    }
}
