/*
 * Declares a harmful mob effect tinted with a fixed colour constant.
 * JjaClientCooldownMobEffectFactory subclasses it to add an icon.
 */
package com.miravio.jja.jujutsu.ct.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class DollCooldownMobEffect extends MobEffect {
    private static final int DOLL_COOLDOWN_COLOR = 0x8A6A4A;

    public DollCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, DOLL_COOLDOWN_COLOR);
    }
}
