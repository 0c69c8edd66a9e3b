/*
 * Cancels the elytra layer's render for a living entity whenever ElytraLayerAdapter reports that
 * the body-health HUD is suppressing extra player layers; for every other entity the vanilla
 * drawing runs unchanged.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ElytraLayerAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ElytraLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * With remap = false and a full descriptor, the target is matched by that exact name and
 * signature, and require = 1 makes mixin application fail if the injection finds no match.
 */
@Mixin(ElytraLayer.class)
public abstract class ElytraLayerMixin {
    /** The elytra is not drawn while the body-health HUD suppresses extra player layers. */
    @Inject(
            method = "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILnet/minecraft/world/entity/LivingEntity;FFFFFF)V",
            at = @At("HEAD"),
            cancellable = true,
            remap = false,
            require = 1
    )
    private void jja$suppressHudRender(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                                       LivingEntity livingEntity, float limbSwing, float limbSwingAmount,
                                       float partialTicks, float ageInTicks, float netHeadYaw, float headPitch,
                                       CallbackInfo ci) {
        // The check runs at HEAD, before the method body, so a cancel means none of the elytra
        // work for this entity happens in this call.
        if (ElytraLayerAdapter.shouldSuppressHudRender(livingEntity)) {
            ci.cancel();
        }
    }
}
