/*
 * After the jujutsucraft sky procedure, draws a barrierless domain sky when a sky color exists and
 * there is a view entity. It binds a black texture to slot 0, then renders sunlights, sky and
 * skybox in the opaque sky color. It returns whether any sky was rendered.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.RenderSkyProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public final class RenderSkyProcedureAdapter {
    private RenderSkyProcedureAdapter() {}

    public static boolean renderBarrierlessDomainSkyAfterJjc(boolean originalRendered, Entity viewEntity) {
        OptionalInt skyColor = JjcDomainVisualAdapterSupport.currentOpaqueSkyColor();
        if (viewEntity == null || skyColor.isEmpty()) {
            // Nothing is drawn here, so the original result passes through.
            return resolveRenderedResult(originalRendered, false);
        }

        int resolvedSkyColor = skyColor.getAsInt();
        RenderSystem.setShaderTexture(
                0,
                ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/tex_black.png")
        );
        RenderSkyProcedure.renderSunlights(resolvedSkyColor);
        RenderSkyProcedure.renderSky(true, true, false, false, false, true);
        RenderSkyProcedure.renderSkybox(0.0F, 0.0F, 0.0F, resolvedSkyColor, true);
        return resolveRenderedResult(originalRendered, true);
    }

    /**
     * True when the original procedure or this adapter rendered a sky; an original true is never
     * cleared.
     */
    static boolean resolveRenderedResult(boolean originalRendered, boolean renderedBarrierlessSky) {
        return originalRendered || renderedBarrierlessSky;
    }
}
