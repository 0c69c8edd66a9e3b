/*
 * Runs on the client and wraps the GuiGraphics text-draw call in the Six Eyes overlay's event
 * handler. It shifts the x position of the target-name line, swaps body-health text for an
 * adapter-made native version before drawing, then lets the adapter draw the body-health extras on
 * top.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.adapter.client.OverlaySixEyesOverlayAdapter;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.mcreator.jujutsucraft.client.screens.OverlaySixEyesOverlay;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.client.event.RenderGuiEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = OverlaySixEyesOverlay.class, remap = false)
public abstract class OverlaySixEyesOverlayMixin {
    @WrapOperation(
            method = "eventHandler",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/gui/GuiGraphics;m_280056_(Lnet/minecraft/client/gui/Font;Ljava/lang/String;IIIZ)I"
            ),
            remap = false,
            require = 1
    )
    private static int jja$splitBodyHealthSixEyesLine(
            GuiGraphics guiGraphics,
            Font font,
            String text,
            int x,
            int y,
            int color,
            boolean dropShadow,
            Operation<Integer> original,
            RenderGuiEvent.Pre event
    ) {
        // The native call gets these copies, so the original text and x stay available for the
        // after-draw step below.
        int nativeX = x;
        String nativeText = text;
        // The target-name test uses the draw position plus two window dimensions from the render
        // event. When it matches, only x moves and the text is drawn as given.
        if (OverlaySixEyesOverlayAdapter.isSixEyesTargetNameLine(
                x,
                y,
                event.getWindow().m_85445_(),
                event.getWindow().m_85446_()
        )) {
            nativeX = OverlaySixEyesOverlayAdapter.resolveSixEyesTargetNameTextX(font, text, x);
        } else if (OverlaySixEyesOverlayAdapter.isBodyHealthTextBlock(text)) {
            nativeText = OverlaySixEyesOverlayAdapter.resolveNativeBodyHealthText(text);
            nativeX = OverlaySixEyesOverlayAdapter.resolveNativeBodyHealthTextX(font, text, x);
        }
        int result = original.call(guiGraphics, font, nativeText, nativeX, y, color, dropShadow);
        // This rechecks the original text, not nativeText, and runs after the native draw so the
        // adapter's output layers over it. The returned int is still the native call's result.
        if (OverlaySixEyesOverlayAdapter.isBodyHealthTextBlock(text)) {
            OverlaySixEyesOverlayAdapter.drawBodyHealthAfterNative(
                    guiGraphics,
                    font,
                    text,
                    x,
                    y,
                    color,
                    dropShadow
            );
        }
        return result;
    }
}
