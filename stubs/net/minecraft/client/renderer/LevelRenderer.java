// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class LevelRenderer {
    public void m_109818_() {
    }

    public static int m_109541_(Level level, BlockPos pos) {
        return 15728880;
    }

    /** renderLevel (targeted by the mod's shadow viewer hook): nothing is drawn here. */
    public void m_109599_(com.mojang.blaze3d.vertex.PoseStack poseStack, float partialTick, long finishNanoTime,
            boolean renderBlockOutline, net.minecraft.client.Camera camera, GameRenderer gameRenderer,
            LightTexture lightTexture, org.joml.Matrix4f projectionMatrix) {
    }
}
