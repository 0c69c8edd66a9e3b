package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.LevelRendererAdapter;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererMixin {
    /**
     * The player's isSpectator answer renderLevel hands to chunk setup: a camera inside the Megumi
     * shadow block renders as a spectator's would. Place inferred: every isSpectator call in renderLevel.
     */
    @ModifyExpressionValue(
            method = "m_109599_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/player/LocalPlayer;m_5833_()Z"),
            remap = false,
            require = 1
    )
    private boolean jja$treatShadowViewerAsSpectator(boolean spectator) {
        return LevelRendererAdapter.shouldTreatShadowViewerAsSpectator(spectator);
    }
}
