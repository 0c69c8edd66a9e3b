/*
 * Skips the first-person render of one hand when ItemInHandRendererAdapter says the player cannot
 * use it. Unlike the third-person held-item layer hook, the decision here is keyed by
 * InteractionHand, main or off, rather than by left or right body side.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.ItemInHandRendererAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public abstract class ItemInHandRendererMixin {
    /** The first-person arm and item of a hand the player cannot use are not drawn. */
    @Inject(method = "m_109371_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressMissingArmRender(AbstractClientPlayer player, float partialTicks, float pitch,
                                              InteractionHand hand, float swingProgress, ItemStack stack,
                                              float equippedProgress, PoseStack poseStack, MultiBufferSource buffer,
                                              int packedLight, CallbackInfo ci) {
        // Cancelling at HEAD skips this whole per-hand call, arm and held item alike. Because the
        // hand is a parameter, the other hand's call is decided on its own.
        if (ItemInHandRendererAdapter.shouldSuppressMissingArmRender(player, hand)) {
            ci.cancel();
        }
    }
}
