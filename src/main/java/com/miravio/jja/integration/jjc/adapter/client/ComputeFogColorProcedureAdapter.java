/*
 * Runs after the jujutsucraft fog-color procedure and replaces its color with the current
 * barrierless domain fog color, forced opaque. It does nothing when there is no view entity or no
 * color.
 */
package com.miravio.jja.integration.jjc.adapter.client;

import java.util.OptionalInt;

import net.mcreator.jujutsucraft.procedures.ComputeFogColorProcedure;
import net.minecraft.world.entity.Entity;

public final class ComputeFogColorProcedureAdapter {
    private ComputeFogColorProcedureAdapter() {}

    public static void applyBarrierlessDomainFogColorAfterJjc(Entity viewEntity) {
        OptionalInt fogColor = JjcDomainVisualAdapterSupport.currentOpaqueFogColor();
        if (viewEntity == null || fogColor.isEmpty()) {
            return;
        }
        ComputeFogColorProcedure.setColor(fogColor.getAsInt());
    }
}
