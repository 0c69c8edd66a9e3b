/*
 * Draws one 18x18 texture as an effect icon in the inventory and the HUD, with no item and no
 * cancel mark. The position offsets match the cooldown renderer, so both kinds of icon line up in
 * the same slots. Returning true reports the icon as drawn.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Client-only renderer for MobEffects that use one upstream 18x18
 * texture without a cooldown subject.
 */
final class UpstreamMobEffectIconRenderer
        implements IClientMobEffectExtensions {

    /**
     * The icon size on screen and the texture size are both 18, so the texture is drawn 1:1.
     */
    private static final int ICON_SIZE = 18;
    /**
     * The inventory y lies 7 px above the frame top.
     */
    private static final int INVENTORY_ICON_Y_OFFSET = 7;
    /**
     * The HUD position is shifted 3 px on both axes.
     */
    private static final int GUI_ICON_OFFSET = 3;

    private final ResourceLocation texture;

    private UpstreamMobEffectIconRenderer(
            final ResourceLocation texture
    ) {
        this.texture = texture;
    }

    static IClientMobEffectExtensions create(
            final ResourceLocation texture
    ) {
        return new UpstreamMobEffectIconRenderer(texture);
    }

    @Override
    public boolean renderInventoryIcon(
            final MobEffectInstance instance,
            final EffectRenderingInventoryScreen<?> handledScreen,
            final GuiGraphics guiGraphics,
            final int x,
            final int y,
            final int blitOffset
    ) {
        // Draws from u = 0, v = 0 a region of 18x18 out of an 18x18 texture into an 18x18 area, so
        // the whole texture is copied without scaling.
        guiGraphics.m_280411_(
                texture,
                x,
                y + INVENTORY_ICON_Y_OFFSET,
                ICON_SIZE,
                ICON_SIZE,
                0.0F,
                0.0F,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE
        );
        return true;
    }

    @Override
    public boolean renderGuiIcon(
            final MobEffectInstance instance,
            final Gui gui,
            final GuiGraphics guiGraphics,
            final int x,
            final int y,
            final float z,
            final float alpha
    ) {
        // The same full-texture draw as in the inventory, with the HUD offset on both axes.
        guiGraphics.m_280411_(
                texture,
                x + GUI_ICON_OFFSET,
                y + GUI_ICON_OFFSET,
                ICON_SIZE,
                ICON_SIZE,
                0.0F,
                0.0F,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE
        );
        return true;
    }
}
