package com.miravio.jja.integration.minecraft.adapter.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Brackets the inventory's effect icon drawing. Custom icon renderers draw items there, so the
 * icons start from a neutral, blended colour state and leave the colour neutral for what follows.
 */
@OnlyIn(Dist.CLIENT)
public final class EffectRenderingInventoryScreenAdapter {
    private EffectRenderingInventoryScreenAdapter() {
    }

    public static void prepareEffectIconRendering() {
        RenderSystem.enableBlend();
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }

    public static void resetEffectIconRendering() {
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
