/*
 * Gives DynamicGeoEntityRenderer hook points static, client-only entry points and keeps no state
 * of its own. Each method passes its arguments unchanged to GeoEntityRendererHook or to the
 * twinned-body arm pose service. The two body-health visibility calls must bracket a bone's
 * render. The apply step may hide or transform the bone after storing its prior state per thread,
 * and the restore step puts that state back.
 */
package com.miravio.jja.hook.geckolib.client;

import com.miravio.jja.feature.jja.traits.twinnedbody.client.SukunaNativeTwinnedBodyGeoArmPoseService;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.DynamicGeoEntityRenderer;

/**
 * Client-side delegates for {@link DynamicGeoEntityRenderer} hooks.
 *
 * <p>Forwards body-health bone handling to {@link GeoEntityRendererHook} and twinned-body arm
 * posing to {@link SukunaNativeTwinnedBodyGeoArmPoseService}.</p>
 */
@OnlyIn(Dist.CLIENT)
public final class DynamicGeoEntityRendererHook {
    private DynamicGeoEntityRendererHook() {
    }

    /**
     * A null bone makes this a no-op. A null or non-entity animatable still lets drop-only hiding
     * run, because GeoEntityRendererHook checks that mode before it looks at the animatable.
     */
    public static void applyBodyHealthBoneVisibility(@Nullable GeoAnimatable animatable, @Nullable GeoBone bone) {
        GeoEntityRendererHook.applyBodyHealthBoneVisibility(animatable, bone);
    }

    /**
     * Entity, bone and the isReRender flag go straight to the service. No null check is made here,
     * so null handling is left to the service.
     */
    public static void applyNativeSukunaTwinnedBodyMainArmPose(@Nullable Entity entity, @Nullable GeoBone bone,
                                                               boolean isReRender) {
        SukunaNativeTwinnedBodyGeoArmPoseService.applyMainArmPose(entity, bone, isReRender);
    }

    /**
     * Must follow applyBodyHealthBoneVisibility for the same bone. A bone the apply step never
     * changed has no stored state and is left as it is.
     */
    public static void restoreBodyHealthBoneVisibility(@Nullable GeoBone bone) {
        GeoEntityRendererHook.restoreBodyHealthBoneVisibility(bone);
    }

    /**
     * The result follows GeoEntityRendererHook's precedence: an active drop-only wound overlay
     * first, then the damage and per-part overlays for living entities, and otherwise the given
     * packedOverlay unchanged.
     */
    public static int resolveBodyHealthPackedOverlay(@Nullable GeoAnimatable animatable, @Nullable GeoBone bone,
                                                     int packedOverlay) {
        return GeoEntityRendererHook.resolveBodyHealthPackedOverlay(animatable, bone, packedOverlay);
    }

    /**
     * Hands every render argument to the service unchanged and in the same order; only the
     * renderer is marked nullable at this level.
     */
    public static void renderNativeSukunaTwinnedBodyExtraArmAndRestoreMainArmPose(@Nullable DynamicGeoEntityRenderer<?> renderer,
                                                                                  PoseStack poseStack,
                                                                                  Entity entity,
                                                                                  GeoBone bone,
                                                                                  RenderType renderType,
                                                                                  MultiBufferSource bufferSource,
                                                                                  VertexConsumer buffer,
                                                                                  boolean isReRender,
                                                                                  float partialTick,
                                                                                  int packedLight,
                                                                                  int packedOverlay,
                                                                                  float red,
                                                                                  float green,
                                                                                  float blue,
                                                                                  float alpha) {
        SukunaNativeTwinnedBodyGeoArmPoseService.renderExtraArmAndRestoreMainArmPose(
                renderer,
                poseStack,
                entity,
                bone,
                renderType,
                bufferSource,
                buffer,
                isReRender,
                partialTick,
                packedLight,
                packedOverlay,
                red,
                green,
                blue,
                alpha
        );
    }
}
