/*
 * Stops the dispatcher from rendering an entity when EntityRenderDispatcherAdapter says the
 * curtain hides it. The cancel happens at HEAD, so none of the dispatcher's render work for that
 * entity runs in that call.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.EntityRenderDispatcherAdapter;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {
    /** An entity the curtain hides is not rendered at all. */
    @Inject(method = "m_114384_", at = @At("HEAD"), cancellable = true, remap = false, require = 1)
    private void jja$suppressCurtainTargetRender(Entity entity, double x, double y, double z, float yaw,
                                                 float partialTicks, PoseStack poseStack, MultiBufferSource buffer,
                                                 int packedLight, CallbackInfo ci) {
        // The adapter is asked once per render call for this one entity. A false answer leaves the
        // call exactly as vanilla.
        if (EntityRenderDispatcherAdapter.shouldSuppressCurtainTargetRender(entity)) {
            ci.cancel();
        }
    }
}
