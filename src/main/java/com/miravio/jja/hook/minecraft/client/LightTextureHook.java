/*
 * Forwards lightmap calls to BlindfoldHelmetWorldLightService so the light texture can swap in a
 * zero lightmap and later put pixels back. captureLightmap returns the int array that
 * restoreLightmap takes as its backup, so a caller must keep that array between the two calls.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.traits.sixeyes.client.BlindfoldHelmetWorldLightService;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class LightTextureHook {
    private LightTextureHook() {
    }

    /**
     * The service alone decides whether the zero lightmap applies. This hook adds no condition.
     */
    public static boolean shouldApplyWorldZeroLightmap() {
        return BlindfoldHelmetWorldLightService.shouldApplyWorldZeroLightmap();
    }

    public static int[] captureLightmap(NativeImage lightPixels) {
        return BlindfoldHelmetWorldLightService.captureLightmap(lightPixels);
    }

    public static void applyZeroLightmap(NativeImage lightPixels, DynamicTexture lightTexture) {
        BlindfoldHelmetWorldLightService.applyZeroLightmap(lightPixels, lightTexture);
    }

    /**
     * backup should be the array an earlier captureLightmap call returned for these same pixels.
     */
    public static void restoreLightmap(NativeImage lightPixels, DynamicTexture lightTexture, int[] backup) {
        BlindfoldHelmetWorldLightService.restoreLightmap(lightPixels, lightTexture, backup);
    }
}
