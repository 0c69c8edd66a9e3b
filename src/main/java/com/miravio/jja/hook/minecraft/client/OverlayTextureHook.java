/*
 * Hands the overlay texture's pixel setup to BodyHealthPartOverlay.populateScaledRedOverlay.
 * pixels may be null, and it is passed on unchecked.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.player.health.body.client.BodyHealthPartOverlay;
import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OverlayTextureHook {
    private OverlayTextureHook() {
    }

    public static void populateBodyHealthScaledRedOverlay(@Nullable NativeImage pixels) {
        BodyHealthPartOverlay.populateScaledRedOverlay(pixels);
    }
}
