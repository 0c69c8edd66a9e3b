package com.miravio.jja.mixin.geckolib.client;

import com.miravio.jja.integration.geckolib.adapter.client.GeoEntityRendererAdapter;
import com.llamalad7.mixinextras.sugar.Local;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

@Mixin(value = GeoEntityRenderer.class, remap = false)
public abstract class GeoEntityRendererMixin {
    /** Each bone is drawn with the body-health overlay of its part (the packedOverlay renderRecursively gets). */
    @ModifyVariable(method = "renderRecursively", at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 1)
    private int jja$resolveBodyHealthPackedOverlay(int packedOverlay, @Local(argsOnly = true) Entity animatable,
                                                   @Local(argsOnly = true) GeoBone bone) {
        return GeoEntityRendererAdapter.resolveBodyHealthPackedOverlay((GeoAnimatable) animatable, bone, packedOverlay);
    }

    /** After each bone (and its children) is drawn, a pose the body-health rules changed is put back. */
    @Inject(method = "renderRecursively", at = @At("RETURN"), remap = false, require = 1)
    private void jja$restoreBodyHealthBoneVisibility(CallbackInfo ci, @Local(argsOnly = true) GeoBone bone) {
        GeoEntityRendererAdapter.restoreBodyHealthBoneVisibility(bone);
    }

    /** The render layers are drawn with the body-health layer overlay (the packedOverlay applyRenderLayers gets). */
    @ModifyVariable(method = "applyRenderLayers", at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 1)
    private int jja$resolveBodyHealthLayerPackedOverlay(int packedOverlay, @Local(argsOnly = true) Entity animatable) {
        return GeoEntityRendererAdapter.resolveBodyHealthLayerPackedOverlay((GeoAnimatable) animatable, packedOverlay);
    }
}
