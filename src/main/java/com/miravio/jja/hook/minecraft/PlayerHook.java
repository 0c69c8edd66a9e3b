/*
 * Passes an entity data accessor and its value to
 * BodyHealthVanillaDataService.capturePlayerAbsorptionAccessor, with the generic type keeping the
 * two matched.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.player.health.body.BodyHealthVanillaDataService;

import net.minecraft.network.syncher.EntityDataAccessor;

public final class PlayerHook {
    private PlayerHook() {}

    public static <T> void captureBodyHealthAbsorptionDataAccessor(EntityDataAccessor<T> accessor, T value) {
        BodyHealthVanillaDataService.capturePlayerAbsorptionAccessor(accessor, value);
    }
}
