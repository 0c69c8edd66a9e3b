// Stand-in for Minecraft's net.minecraft.client.renderer.block.BlockRenderDispatcher: only the members the mod's mixin
// targets. Nothing is drawn here.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Every argument is ignored, where the game tessellates the block's model into the given consumer.
 */
public class BlockRenderDispatcher {
    /** renderBatched. */
    public void m_234355_(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
            VertexConsumer consumer, boolean checkSides, RandomSource random) {
    }

    /** renderSingleBlock. */
    public void m_110912_(BlockState state, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
            int packedOverlay) {
    }
}
