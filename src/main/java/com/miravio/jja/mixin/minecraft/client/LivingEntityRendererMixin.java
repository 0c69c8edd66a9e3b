/*
 * Adds two body-health HUD hooks on the living-entity renderer. The overlay coordinate vanilla
 * computes is replaced whenever the adapter returns one. The rotation setup step is skipped for
 * entities the adapter flags. For every entity the adapter does not pick, vanilla's result passes
 * through untouched.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.LivingEntityRendererAdapter;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {
    /**
     * The handler is static because getOverlayCoords is static. A non-null answer from the adapter
     * (the no-overlay coordinate) replaces vanilla's.
     */
    @ModifyReturnValue(method = "m_115338_", at = @At("RETURN"), remap = false, require = 1)
    private static int jja$resolveBodyHealthHudOverlayCoords(int original, LivingEntity livingEntity,
                                                             float whiteOverlayProgress) {
        // The boxed Integer lets null mean no override. Any returned int wins, zero included: an
        // adapter answer of 0 against a nonzero vanilla value yields 0.
        Integer override = LivingEntityRendererAdapter.resolveBodyHealthHudOverlayCoords(livingEntity);
        return override != null ? override : original;
    }

    /** setupRotations does nothing on frozen HUD poses and body-part drop snapshots. */
    @Inject(method = "m_7523_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressBodyHealthHudRotations(LivingEntity livingEntity, PoseStack poseStack, float ageInTicks,
                                                    float rotationYaw, float partialTicks, CallbackInfo ci) {
        // Cancelling at HEAD leaves the pose stack without any rotation this method would have
        // applied.
        if (LivingEntityRendererAdapter.shouldSuppressBodyHealthHudRotations(livingEntity)) {
            ci.cancel();
        }
    }
}
