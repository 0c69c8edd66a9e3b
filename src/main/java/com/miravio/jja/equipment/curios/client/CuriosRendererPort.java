/*
 * Defines a pluggable hook for custom item rendering: register pairs an item with a Renderer
 * callback that receives the stack, wearer, slot identifier, pose and buffer state, packed light
 * and the limb, tick and head angles.
 */
package com.miravio.jja.equipment.curios.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface CuriosRendererPort {
    /**
     * Returns true only when the backend accepted the pair; the default port in CuriosRenderers
     * always returns false.
     */
    boolean register(Item item, Renderer renderer);

    @FunctionalInterface
    interface Renderer {
        void render(ItemStack stack, LivingEntity entity, String identifier, PoseStack poseStack,
                RenderLayerParent<?, ?> renderLayerParent, MultiBufferSource buffer, int packedLight,
                float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks,
                float netHeadYaw, float headPitch);
    }
}
