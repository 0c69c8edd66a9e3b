/*
 * Blanks the world lightmap while a nesting scope is open and a listed helmet is worn without
 * night vision, and puts it back afterwards. Callers bracket world rendering with
 * enterWorldLightScope and exitWorldLightScope. Inside that scope, shouldApplyWorldZeroLightmap
 * decides whether to act, and captureLightmap saves the 16×16 pixels. applyZeroLightmap then
 * floods the image with its corner pixel, and restoreLightmap writes the saved pixels back. The
 * depth counter is shared static state, so enters and exits must pair.
 */
package com.miravio.jja.jujutsu.trait.sixeyes.client;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.DynamicTexture;

public final class BlindfoldHelmetWorldLightService {

   private static final int LIGHTMAP_SIZE = 16;
   private static final int LIGHTMAP_PIXELS = LIGHTMAP_SIZE * LIGHTMAP_SIZE;

   /**
    * Counts nested scopes rather than holding a flag, so an inner exit does not end an outer
    * scope; for example, enter, enter, exit leaves depth 1 and the scope still active.
    */
   private static int worldLightScopeDepth = 0;

   private BlindfoldHelmetWorldLightService() {}

   public static void enterWorldLightScope() {
      worldLightScopeDepth++;
   }

   public static void exitWorldLightScope() {
      // Guarding at zero keeps an unpaired exit from driving the depth negative, which would make
      // a later enter still read as inactive.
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
    * Pure form of the check, kept apart from the static state so it can be evaluated with plain
    * booleans; night vision overrides the helmet.
    */
   static boolean shouldApplyWorldZeroLightmap(boolean worldLightScopeActive, boolean hasZeroLightHelmet, boolean hasNightVision) {
      return worldLightScopeActive && hasZeroLightHelmet && !hasNightVision;
   }

   public static int[] captureLightmap(NativeImage lightPixels) {
      // Pixels are stored at sky*16+block, the same layout restoreLightmap reads back through
      // index.
      int[] backup = new int[LIGHTMAP_PIXELS];
      for(int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
         for(int block = 0; block < LIGHTMAP_SIZE; block++) {
            backup[index(block, sky)] = lightPixels.m_84985_(block, sky);
         }
      }
      return backup;
   }

   public static void applyZeroLightmap(NativeImage lightPixels, DynamicTexture lightTexture) {
      // Every pixel takes the value found at block 0, sky 0, and the texture is updated once after
      // all 256 writes.
      int zeroLightPixel = lightPixels.m_84985_(0, 0);
      for(int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
         for(int block = 0; block < LIGHTMAP_SIZE; block++) {
            lightPixels.m_84988_(block, sky, zeroLightPixel);
         }
      }
      lightTexture.m_117985_();
   }

   public static void restoreLightmap(NativeImage lightPixels, DynamicTexture lightTexture, int[] backup) {
      // A backup of any other length is ignored outright, leaving both the image and the texture
      // untouched.
      if (backup.length == LIGHTMAP_PIXELS) {
         for(int sky = 0; sky < LIGHTMAP_SIZE; sky++) {
            for(int block = 0; block < LIGHTMAP_SIZE; block++) {
               lightPixels.m_84988_(block, sky, backup[index(block, sky)]);
            }
         }
         lightTexture.m_117985_();
      }
   }

   private static int index(int block, int sky) {
      // Row-major by sky: block 3, sky 2 gives 2*16+3 = 35.
      return sky * LIGHTMAP_SIZE + block;
   }

}
