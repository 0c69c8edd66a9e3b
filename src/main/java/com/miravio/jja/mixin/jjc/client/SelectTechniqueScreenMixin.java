/*
 * Adds one extra button to JujutsuCraft's technique selection screen after the screen builds its
 * own widgets, using the screen's stored coordinates and player.
 */
package com.miravio.jja.mixin.jjc.client;

import com.miravio.jja.integration.jjc.forge.client.SelectTechniqueScreenAdapter;

import java.util.HashMap;

import net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen;
import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectTechniqueScreen.class, remap = false)
public abstract class SelectTechniqueScreenMixin extends AbstractContainerScreen<SelectTechniqueMenu> {
    /**
     * Shadows of the screen's private x, y, z and player fields, read only to pass them to the
     * button factory.
     */
    @Shadow @Final private int x;
    @Shadow @Final private int y;
    @Shadow @Final private int z;
    @Shadow @Final private Player entity;

    /**
     * Only satisfies the superclass constructor so the mixin compiles.
     */
    private SelectTechniqueScreenMixin(SelectTechniqueMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** The Kenjaku button joins the screen's own buttons, placed from the screen's left and top. */
    @Inject(method = "m_7856_", at = @At("TAIL"), remap = false, require = 1)
    private void jja$addKenjakuButton(CallbackInfo ci) {
        // m_142416_ registers the widget so it is drawn and receives clicks; f_97735_ and f_97736_
        // are the container screen's left and top positions, and each call passes a fresh empty
        // map.
        this.m_142416_(SelectTechniqueScreenAdapter.createKenjakuButton(
                this.f_97735_, this.f_97736_, x, y, z, entity, new HashMap<>()));
    }
}
