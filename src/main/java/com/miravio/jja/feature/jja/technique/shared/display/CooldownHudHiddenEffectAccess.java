/*
 * Lets an effect instance expose a hidden inner instance, or null, so the duration resolver can
 * walk the chain.
 */
package com.miravio.jja.feature.jja.technique.shared.display;

import javax.annotation.Nullable;

import net.minecraft.world.effect.MobEffectInstance;

public interface CooldownHudHiddenEffectAccess {
    @Nullable
    MobEffectInstance jja$getHiddenEffect();
}
