/*
 * Wraps ForgeGui's health renderer so the original renderHealth runs inside a scope opened by
 * ForgeGuiAdapter for this GUI and the same GuiGraphics, then closed once the original finishes.
 */
package com.miravio.jja.mixin.forge.client;

import com.miravio.jja.integration.forge.adapter.client.ForgeGuiAdapter;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(value = ForgeGui.class, remap = false)
public abstract class ForgeGuiMixin {
    @WrapMethod(method = "renderHealth(IILnet/minecraft/client/gui/GuiGraphics;)V", require = 1)
    private void jja$hideVanillaHealthWithoutStoppingRenderer(
            int screenWidth,
            int screenHeight,
            GuiGraphics guiGraphics,
            Operation<Void> original) {
        // The scope is opened before the original call, so it is active for the whole health
        // render.
        ForgeGuiAdapter.HealthVisibilityScope scope = ForgeGuiAdapter.beginHealthVisibilityScope((ForgeGui) (Object) this,
                guiGraphics);
        try {
            original.call(screenWidth, screenHeight, guiGraphics);
        } finally {
            // Closing in finally keeps the scope from staying open when renderHealth throws.
            scope.close();
        }
    }
}
