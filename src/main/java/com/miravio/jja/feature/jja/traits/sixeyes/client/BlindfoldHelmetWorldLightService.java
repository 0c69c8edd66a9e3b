/*
 * Client helpers that can replace the whole 16 by 16 lightmap with its block 0, sky 0 entry, and
 * put it back afterwards. shouldApplyWorldZeroLightmap allows this only inside an entered
 * world-light scope, with a zero-light helmet on and no effect from hasNightVisionEffect.
 * restoreLightmap needs the array returned by captureLightmap, so capture must come before
 * applyZeroLightmap. Pixels are stored as sky times 16 plus block.
 */
package com.miravio.jja.feature.jja.traits.sixeyes.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class BlindfoldHelmetWorldLightService {
    private static final int LIGHTMAP_SIZE = 16;
    private static final int LIGHTMAP_PIXELS = LIGHTMAP_SIZE * LIGHTMAP_SIZE;
    /**
     * Nesting depth, so paired enter and exit calls can nest; the scope stays active until every
     * enter has been matched by an exit.
     */
    private static int worldLightScopeDepth;

    private BlindfoldHelmetWorldLightService() {
    }

    public static void enterWorldLightScope() {
        worldLightScopeDepth++;
    }

    public static void exitWorldLightScope() {
        // An extra exit leaves the depth at 0 instead of driving it negative.
        if (worldLightScopeDepth > 0) {
            worldLightScopeDepth--;
        }
    }

    public static boolean shouldApplyWorldZeroLightmap() {
        return shouldApplyWorldZeroLightmap(
                isWorldLightScopeActive(),
                SixEyesClientVisionService.hasZeroLightHelmetEquipped(),
                SixEyesClientVisionService.hasNightVisionEffect()
        );
    }

    static boolean isWorldLightScopeActive() {
        return worldLightScopeDepth > 0;
    }

    /**
     * Plain-boolean overload so the rule can be evaluated without client state. For example,
     * (true, true, false) gives true, while (true, true, true) gives false because the effect
     * vetoes it.
     */
    static boolean shouldApplyWorldZeroLightmap(
            boolean worldLightScopeActive,
            boolean hasZeroLightHelmet,
            boolean hasNightVision
    ) {
        return worldLightScopeActive && hasZeroLightHelmet && !hasNightVision;
    }

    /**
     * Returns a new 256-entry array; block 3 at sky 2 is stored at index 2 * 16 + 3 = 35.
     */
    public static int[] captureLightmap(NativeImage lightPixels) {
        int[] backup = new int[LIGHTMAP_PIXELS];
        for (int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
            for (int block = 0; block < LIGHTMAP_SIZE; block++) {
                backup[index(block, sky)] = lightPixels.m_84985_(block, sky);
            }
        }
        return backup;
    }

    public static void applyZeroLightmap(NativeImage lightPixels, DynamicTexture lightTexture) {
        // Fill the whole lightmap with the entry for block light 0 and sky light 0.
        int zeroLightPixel = lightPixels.m_84985_(0, 0);
        for (int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
            for (int block = 0; block < LIGHTMAP_SIZE; block++) {
                lightPixels.m_84988_(block, sky, zeroLightPixel);
            }
        }
        // m_117985_ is called once, after all 256 pixels are written.
        lightTexture.m_117985_();
    }

    public static void restoreLightmap(
            NativeImage lightPixels,
            DynamicTexture lightTexture,
            int[] backup
    ) {
        // An array of any other length is ignored and leaves the lightmap as it is.
        if (backup.length != LIGHTMAP_PIXELS) {
            return;
        }

        for (int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
            for (int block = 0; block < LIGHTMAP_SIZE; block++) {
                lightPixels.m_84988_(block, sky, backup[index(block, sky)]);
            }
        }
        lightTexture.m_117985_();
    }

    /**
     * Row-major by sky: index = sky * 16 + block, ranging from 0 to 255.
     */
    private static int index(int block, int sky) {
        return sky * LIGHTMAP_SIZE + block;
    }
}
