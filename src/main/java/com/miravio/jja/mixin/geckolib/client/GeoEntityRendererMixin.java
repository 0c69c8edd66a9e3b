package com.miravio.jja.mixin.geckolib.client;

import com.miravio.jja.integration.geckolib.adapter.client.GeoEntityRendererAdapter;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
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

    /**
     * Before each bone is drawn, a main arm bone of a native twinned body takes its player-style pose (inferred:
     * declared before the body-health apply so its snapshot holds the pose from before both).
     */
    @Inject(method = "renderRecursively", at = @At("HEAD"), remap = false, require = 1)
    private void jja$applyNativeTwinnedBodyMainArmPose(CallbackInfo ci, @Local(argsOnly = true) Entity animatable,
                                                       @Local(argsOnly = true) GeoBone bone,
                                                       @Local(argsOnly = true) boolean isReRender) {
        GeoEntityRendererAdapter.applyNativeTwinnedBodyMainArmPose(animatable, bone, isReRender);
    }

    /** Before each bone is drawn, the body-health rules hide, mirror or shift it; the RETURN handler puts it back. */
    @Inject(method = "renderRecursively", at = @At("HEAD"), remap = false, require = 1)
    private void jja$applyBodyHealthBoneVisibility(CallbackInfo ci, @Local(argsOnly = true) Entity animatable,
                                                   @Local(argsOnly = true) GeoBone bone) {
        GeoEntityRendererAdapter.applyBodyHealthBoneVisibility((GeoAnimatable) animatable, bone);
    }

    /** After each bone (and its children) is drawn, a pose the body-health rules changed is put back. */
    @Inject(method = "renderRecursively", at = @At("RETURN"), remap = false, require = 1)
    private void jja$restoreBodyHealthBoneVisibility(CallbackInfo ci, @Local(argsOnly = true) GeoBone bone) {
        GeoEntityRendererAdapter.restoreBodyHealthBoneVisibility(bone);
    }

    /**
     * After the bone is drawn and its body-health pose put back, a main arm bone of a native twinned body is drawn
     * again as its extra arm (a re-render) and its pose restored (inferred: declared after the restore above).
     */
    @Inject(method = "renderRecursively", at = @At("RETURN"), remap = false, require = 1)
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void jja$renderNativeTwinnedBodyExtraArm(PoseStack poseStack, Entity animatable, GeoBone bone,
            RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
            float partialTick, int packedLight, int packedOverlay, float red, float green, float blue, float alpha,
            CallbackInfo ci) {
        GeoEntityRendererAdapter.renderNativeTwinnedBodyExtraArmAndRestoreMainArmPose(animatable, bone, isReRender,
                () -> ((GeoEntityRenderer) (Object) this).renderRecursively(poseStack, animatable, bone, renderType,
                        bufferSource, buffer, true, partialTick, packedLight, packedOverlay, red, green, blue, alpha));
    }

    /** The render layers are drawn with the body-health layer overlay (the packedOverlay applyRenderLayers gets). */
    @ModifyVariable(method = "applyRenderLayers", at = @At("HEAD"), argsOnly = true, ordinal = 1, remap = false, require = 1)
    private int jja$resolveBodyHealthLayerPackedOverlay(int packedOverlay, @Local(argsOnly = true) Entity animatable) {
        return GeoEntityRendererAdapter.resolveBodyHealthLayerPackedOverlay((GeoAnimatable) animatable, packedOverlay);
    }
}
