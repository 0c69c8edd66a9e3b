package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.OverlayTextureAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(OverlayTexture.class)
public abstract class OverlayTextureMixin {
    /**
     * Before the constructor uploads the overlay image, the body-health scaled red rows are written
     * into it, so they go up with the vanilla ones (place inferred: the one upload there).
     */
    @WrapOperation(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/renderer/texture/DynamicTexture;m_117985_()V"),
            remap = false,
            require = 1
    )
    private void jja$populateBodyHealthScaledRedOverlay(DynamicTexture texture, Operation<Void> original) {
        OverlayTextureAdapter.populateBodyHealthScaledRedOverlay(texture.m_117991_());
        original.call(texture);
    }
}
