/*
 * Keeps the head item layer from drawing. At the start of the layer's render, the adapter is asked
 * about the entity being drawn. When it says yes, the whole render is cancelled; otherwise vanilla
 * runs untouched. The descriptor names the LivingEntity render overload, so the check runs for
 * every living entity drawn with this layer, and the adapter decides which ones count.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.CustomHeadLayerAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.CustomHeadLayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CustomHeadLayer.class)
public abstract class CustomHeadLayerMixin {
    /** The head item is not drawn while the body-health HUD suppresses extra player layers. */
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
        // Only the entity is consulted; the pose, buffer, light and animation angles are ignored.
        if (CustomHeadLayerAdapter.shouldSuppressHudRender(livingEntity)) {
            // Cancelling at HEAD skips the whole method, so no head item is posed or drawn for
            // this entity that frame.
            ci.cancel();
        }
    }
}
