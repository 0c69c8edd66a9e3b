package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.GameRendererAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.GameRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(GameRenderer.class)
public abstract class GameRendererMixin {
    /** Enter at HEAD and exit at RETURN bracket every renderLevel, so the world light scope covers only the world. */
    @Inject(method = "m_109089_", at = @At("HEAD"), remap = false, require = 1)
    private void jja$enterWorldLightScope(float partialTicks, long finishTimeNano, PoseStack poseStack, CallbackInfo ci) {
        GameRendererAdapter.enterWorldLightScope();
    }

    /** Must stay paired with the HEAD hook. */
    @Inject(method = "m_109089_", at = @At("RETURN"), remap = false, require = 1)
    private void jja$exitWorldLightScope(float partialTicks, long finishTimeNano, PoseStack poseStack, CallbackInfo ci) {
        GameRendererAdapter.exitWorldLightScope();
    }
}
