/*
 * Adds two HEAD cancels on the held-item layer. The whole layer render is skipped while the
 * body-health HUD suppresses extra player layers. Separately, the per-arm item render is skipped
 * for an arm that ItemInHandLayerAdapter reports as missing. The two checks are independent: one
 * looks only at the entity, and the other at the entity and a specific body side.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ItemInHandLayerAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The layer render target carries its full descriptor, which pins this injection to the one
 * overload with that exact signature.
 */
@Mixin(ItemInHandLayer.class)
public abstract class ItemInHandLayerMixin {
    /** Held items are not drawn while the body-health HUD suppresses extra player layers. */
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
        // Only the entity is consulted. The limb, tick and head arguments are present to match the
        // target signature and are not used.
        if (ItemInHandLayerAdapter.shouldSuppressHudRender(livingEntity)) {
            ci.cancel();
        }
    }

    /** The item in a hand whose arm is missing is not drawn. */
    @Inject(method = "m_117184_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressMissingArmRender(LivingEntity livingEntity, ItemStack stack, ItemDisplayContext displayContext,
                                              HumanoidArm arm, PoseStack poseStack, MultiBufferSource buffer,
                                              int packedLight, CallbackInfo ci) {
        // The arm is a HumanoidArm, left or right side of the body, not main or off hand, so this
        // decision is keyed by body side.
        if (ItemInHandLayerAdapter.shouldSuppressMissingArmRender(livingEntity, arm)) {
            ci.cancel();
        }
    }
}
