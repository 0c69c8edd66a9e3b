/*
 * Wraps the level render call so BlindfoldHelmetWorldLightService knows when world rendering is in
 * progress. The scope is entered before the wrapped operation runs and exited after it, whether
 * the operation returns or throws.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.traits.sixeyes.client.BlindfoldHelmetWorldLightService;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.LightTexture;

import org.joml.Matrix4f;

public final class GameRendererHook {
    private GameRendererHook() {
    }

    /**
     * Every argument is passed to original unchanged. The hook adds only the scope around the
     * call.
     */
    public static void renderLevelWithWorldLightScope(
            LevelRenderer levelRenderer,
            PoseStack poseStack,
            float partialTick,
            long finishTimeNano,
            boolean renderBlockOutline,
            Camera camera,
            GameRenderer gameRenderer,
            LightTexture lightTexture,
            Matrix4f projectionMatrix,
            Operation<Void> original
    ) {
        // Entering before the call means any light-service query made during level rendering sees
        // the scope as open.
        BlindfoldHelmetWorldLightService.enterWorldLightScope();
        try {
            original.call(
                    levelRenderer,
                    poseStack,
                    partialTick,
                    finishTimeNano,
                    renderBlockOutline,
                    camera,
                    gameRenderer,
                    lightTexture,
                    projectionMatrix
            );
        } finally {
            // Exiting in finally keeps an exception in the render call from leaving the scope open
            // for later frames.
            BlindfoldHelmetWorldLightService.exitWorldLightScope();
        }
    }
}
