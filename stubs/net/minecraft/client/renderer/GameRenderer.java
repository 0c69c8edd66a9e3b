// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members this mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import com.mojang.blaze3d.vertex.PoseStack;

public class GameRenderer {
    private final Camera mainCamera = new Camera();

    public Camera m_109153_() {
        return mainCamera;
    }

    public void m_109089_(float partialTicks, long finishTimeNano, PoseStack poseStack) {
    }
}
