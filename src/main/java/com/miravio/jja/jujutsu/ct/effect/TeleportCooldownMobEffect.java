package com.miravio.jja.jujutsu.ct.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

/**
 * Harmful-category teleport cooldown effect. Only its colour is set here; the client subclass adds
 * the icon.
 */
public class TeleportCooldownMobEffect extends MobEffect {
    private static final int TELEPORT_COOLDOWN_COLOR = 0x455A70;

    public TeleportCooldownMobEffect() {
        super(MobEffectCategory.HARMFUL, TELEPORT_COOLDOWN_COLOR);
    }
}
