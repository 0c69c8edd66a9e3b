package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.OverlayTextureAdapter;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OverlayTexture.class)
public abstract class OverlayTextureMixin {
    /**
     * Once the constructor has filled the overlay image, and before it binds and uploads it, the red
     * rows are rewritten as the body-health scaled ones. Place inferred: the first activeTexture call.
     */
    @Inject(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/systems/RenderSystem;activeTexture(I)V", ordinal = 0),
            remap = false,
            require = 1
    )
    private void jja$populateBodyHealthScaledRedOverlay(CallbackInfo ci, @Local NativeImage pixels) {
        OverlayTextureAdapter.populateBodyHealthScaledRedOverlay(pixels);
    }
}
