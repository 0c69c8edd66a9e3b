package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.InventoryScreenAdapter;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.InventoryMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The class extends EffectRenderingInventoryScreen only to reach the inherited protected menu and
 * position fields. Mixin classes are never instantiated, so the constructor exists just to compile.
 */
@Mixin(InventoryScreen.class)
public abstract class InventoryScreenMixin extends EffectRenderingInventoryScreen<InventoryMenu> {
    protected InventoryScreenMixin(InventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Runs at TAIL of renderBg, so the extra-hand slot frames are drawn over the background. */
    @Inject(method = "m_7286_", at = @At("TAIL"), remap = false, require = 1)
    private void jja$renderTwinnedBodyExtraHandSlotFrames(GuiGraphics guiGraphics, float partialTick, int mouseX,
                                                          int mouseY, CallbackInfo ci) {
        InventoryScreenAdapter.renderTwinnedBodyExtraHandSlotFrames(guiGraphics, this.f_97732_, this.f_97735_, this.f_97736_);
    }
}
