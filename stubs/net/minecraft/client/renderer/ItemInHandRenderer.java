// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

public class ItemInHandRenderer {
    /**
     * Draws nothing, where the game renders the first-person arm and held item.
     */
    private void m_109371_(AbstractClientPlayer player, float partialTicks, float pitch, InteractionHand hand,
            float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack, MultiBufferSource buffer,
            int packedLight) {
    }

    public void m_269530_(net.minecraft.world.entity.LivingEntity entity, ItemStack stack,
            net.minecraft.world.item.ItemDisplayContext displayContext, boolean leftHand, PoseStack poseStack,
            MultiBufferSource buffer, int packedLight) {
    }
}
