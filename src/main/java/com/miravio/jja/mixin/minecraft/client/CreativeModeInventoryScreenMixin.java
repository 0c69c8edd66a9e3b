package com.miravio.jja.mixin.minecraft.client;

import com.miravio.jja.integration.minecraft.adapter.client.CreativeModeInventoryScreenAdapter;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * The class extends EffectRenderingInventoryScreen only to reach the inherited protected menu and
 * position fields. Mixin classes are never instantiated, so the constructor exists just to compile.
 */
@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeModeInventoryScreenMixin extends EffectRenderingInventoryScreen<AbstractContainerMenu> {
    protected CreativeModeInventoryScreenMixin(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Runs at TAIL of renderBg, so the extra-hand slot frames are drawn over the background. */
    @Inject(method = "m_7286_", at = @At("TAIL"), remap = false, require = 1)
    private void jja$renderTwinnedBodyExtraHandSlotFrames(GuiGraphics guiGraphics, float partialTick, int mouseX,
                                                          int mouseY, CallbackInfo ci) {
        CreativeModeInventoryScreenAdapter.renderTwinnedBodyExtraHandSlotFrames(
                guiGraphics,
                (CreativeModeInventoryScreen) (Object) this,
                this.f_97732_,
                this.f_97735_,
                this.f_97736_
        );
    }

    /**
     * Each slot selectTab wraps for the inventory tab: a visible extra-hand slot is placed beside the
     * armor and offhand slots; the capture is cleared once the wrapper has its position.
     */
    @ModifyArgs(
            method = "m_98560_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen$SlotWrapper;<init>(Lnet/minecraft/world/inventory/Slot;III)V"),
            remap = false,
            require = 1
    )
    private void jja$placeWrappedExtraHandSlot(Args args) {
        args.set(0, CreativeModeInventoryScreenAdapter.captureWrappedInventorySlot(args.<Slot>get(0)));
        args.set(2, CreativeModeInventoryScreenAdapter.adjustCapturedSlotX(args.<Integer>get(2)));
        args.set(3, CreativeModeInventoryScreenAdapter.adjustCapturedSlotY(args.<Integer>get(3)));
        CreativeModeInventoryScreenAdapter.clearCapturedSlot();
    }
}
