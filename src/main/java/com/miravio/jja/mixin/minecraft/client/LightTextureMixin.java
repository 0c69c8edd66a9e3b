/*
 * Swaps the world lightmap for a zeroed one while LightTextureAdapter asks for it, and puts the
 * original back afterwards. Each turnOnLightLayer call either applies the zero lightmap after
 * saving a copy of the current pixels, or restores the saved copy when the adapter no longer wants
 * it; turnOffLightLayer restores as well. The backup array and the applied flag together track
 * whether a restore is pending.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.LightTextureAdapter;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LightTexture.class)
public abstract class LightTextureMixin {
    @Shadow
    @Final
    private NativeImage f_109871_;

    @Shadow
    @Final
    private DynamicTexture f_109870_;

    @Unique
    private int[] jja$lightmapBackup;

    /**
     * Keeps repeated turnOnLightLayer calls from capturing and applying again, so the first backup
     * is the one that gets restored.
     */
    @Unique
    private boolean jja$worldZeroLightmapApplied;

    @Inject(method = "turnOnLightLayer()V", at = @At("TAIL"), require = 1)
    private void jja$applyWorldZeroLightmap(CallbackInfo ci) {
        if (!LightTextureAdapter.shouldApplyWorldZeroLightmap()) {
            this.jja$restoreWorldLightmap();
        } else if (!this.jja$worldZeroLightmapApplied) {
            this.jja$lightmapBackup = LightTextureAdapter.captureLightmap(this.f_109871_);
            LightTextureAdapter.applyZeroLightmap(this.f_109871_, this.f_109870_);
            this.jja$worldZeroLightmapApplied = true;
        }
    }

    @Inject(method = "turnOffLightLayer()V", at = @At("HEAD"), require = 1)
    private void jja$restoreWorldLightmap(CallbackInfo ci) {
        this.jja$restoreWorldLightmap();
    }

    @Unique
    private void jja$restoreWorldLightmap() {
        // Both checks must hold before restoring, and clearing them afterwards lets the next
        // applied cycle capture a fresh backup.
        if (this.jja$worldZeroLightmapApplied && this.jja$lightmapBackup != null) {
            LightTextureAdapter.restoreLightmap(this.f_109871_, this.f_109870_, this.jja$lightmapBackup);
            this.jja$lightmapBackup = null;
            this.jja$worldZeroLightmapApplied = false;
        }
    }
}
