/*
 * When a barrierless domain fog color exists and there is a view entity, replaces the jujutsucraft
 * fog with spherical fog from 0 to 64; the fog color adapter sets the color.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import com.mojang.blaze3d.shaders.FogShape;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.RenderFogProcedure;
import net.minecraft.world.entity.Entity;

public final class RenderFogProcedureAdapter {
    private RenderFogProcedureAdapter() {}

    public static void applyBarrierlessDomainFogAfterJjc(Entity viewEntity) {
        OptionalInt fogColor = JjcDomainVisualAdapterSupport.currentFogColor();
        if (viewEntity == null || fogColor.isEmpty()) {
            return;
        }
        RenderFogProcedure.setDistance(0.0F, 64.0F);
        RenderFogProcedure.setShape(FogShape.SPHERE);
    }
}
