/*
 * Brackets EffectRenderingInventoryScreen.renderIcons with adapter calls:
 * prepareEffectIconRendering runs before any icon is drawn and resetEffectIconRendering runs as
 * the method returns, so whatever state the adapter sets applies only to the effect icons.
 */
package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.EffectRenderingInventoryScreenAdapter;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.world.effect.MobEffectInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EffectRenderingInventoryScreen.class)
public abstract class EffectRenderingInventoryScreenMixin {
    @Inject(method = "renderIcons", at = @At("HEAD"), require = 1)
    private void jja$prepareEffectIconRendering(
            GuiGraphics guiGraphics,
            int x,
            int y,
            Iterable<MobEffectInstance> effects,
            boolean infiniteDurationOnly,
            CallbackInfo ci
    ) {
        EffectRenderingInventoryScreenAdapter.prepareEffectIconRendering();
    }

    /**
     * At RETURN injects before each return instruction, so the reset happens on every normal exit;
     * an exception thrown inside renderIcons would skip it. The parameters mirror renderIcons and
     * are unused.
     */
    @Inject(method = "renderIcons", at = @At("RETURN"), require = 1)
    private void jja$resetEffectIconRendering(
            GuiGraphics guiGraphics,
            int x,
            int y,
            Iterable<MobEffectInstance> effects,
            boolean infiniteDurationOnly,
            CallbackInfo ci
    ) {
        EffectRenderingInventoryScreenAdapter.resetEffectIconRendering();
    }
}
