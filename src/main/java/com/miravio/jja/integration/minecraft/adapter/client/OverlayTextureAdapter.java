/*
 * Fills an overlay image with the Body-Health scaled red overlay by passing its pixels to
 * BodyHealthPartOverlay, forwarding a nullable pixels argument as is.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.body.client.BodyHealthPartOverlay;
import com.mojang.blaze3d.platform.NativeImage;

import javax.annotation.Nullable;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class OverlayTextureAdapter {
    private OverlayTextureAdapter() {}

    public static void populateBodyHealthScaledRedOverlay(@Nullable NativeImage pixels) {
        BodyHealthPartOverlay.populateScaledRedOverlay(pixels);
    }
}
