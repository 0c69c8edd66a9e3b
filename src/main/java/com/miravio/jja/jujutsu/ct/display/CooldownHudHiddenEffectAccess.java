/*
 * Exposes the instance chained behind an effect instance, which the duration resolver follows.
 */
package com.miravio.jja.jujutsu.ct.display;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public interface CooldownHudHiddenEffectAccess {
    @Nullable
    MobEffectInstance jja$getHiddenEffect();
}
