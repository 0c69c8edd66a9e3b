/*
 * Passes world-lightmap control straight to BlindfoldHelmetWorldLightService: a check for whether
 * the zero lightmap applies, a capture of the lightmap pixels into an int array, the zero-lightmap
 * write to the image and texture, and a restore that takes such an array back as its backup.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.trait.sixeyes.client.BlindfoldHelmetWorldLightService;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class LightTextureAdapter {
    private LightTextureAdapter() {}

    public static boolean shouldApplyWorldZeroLightmap() {
        return BlindfoldHelmetWorldLightService.shouldApplyWorldZeroLightmap();
    }

    public static int[] captureLightmap(NativeImage pixels) {
        return BlindfoldHelmetWorldLightService.captureLightmap(pixels);
    }

    public static void applyZeroLightmap(NativeImage pixels, DynamicTexture texture) {
        BlindfoldHelmetWorldLightService.applyZeroLightmap(pixels, texture);
    }

    public static void restoreLightmap(NativeImage pixels, DynamicTexture texture, int[] backup) {
        BlindfoldHelmetWorldLightService.restoreLightmap(pixels, texture, backup);
    }
}
