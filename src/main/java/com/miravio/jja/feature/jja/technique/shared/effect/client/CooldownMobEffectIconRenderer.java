/*
 * Draws the icon for cooldown effects: a chosen item enlarged into an 18-pixel square with the
 * cancel_cursed_technique texture stacked on top. The inventory-screen hook and the HUD hook both
 * feed one render method, each with its own offset, and both return true so Forge skips its
 * default icon. The item is resolved once in the constructor and reused for every frame.
 */
package com.miravio.jja.feature.jja.technique.shared.effect.client;

import java.util.Objects;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;
import net.minecraftforge.registries.ForgeRegistries;

public final class CooldownMobEffectIconRenderer implements IClientMobEffectExtensions {
    private static final ResourceLocation CANCEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "textures/mob_effect/cancel_cursed_technique.png");
    private static final int ICON_SIZE = 18;
    private static final int ITEM_RENDER_SIZE = 16;
    private static final int TEXTURE_SIZE = 32;
    private static final int INVENTORY_ICON_Y_OFFSET = 7;
    private static final int GUI_ICON_OFFSET = 3;
    /**
     * A 16-pixel item times 1.125 is 18 pixels, so the scaled item fills ICON_SIZE exactly.
     */
    private static final float ITEM_SCALE = 1.125F;
    private static final float CANCEL_Z_OFFSET = 200.0F;

    private final Item overlayItem;

    /**
     * A null id or a null registry result fails here with a message naming the id, so a bad
     * overlay item shows up at creation rather than while rendering.
     */
    private CooldownMobEffectIconRenderer(ResourceLocation overlayItemId) {
        ResourceLocation itemId = Objects.requireNonNull(overlayItemId, "overlayItemId");
        this.overlayItem = Objects.requireNonNull(
                ForgeRegistries.ITEMS.getValue(itemId),
                () -> "Missing cooldown effect overlay item: " + itemId
        );
    }

    public static IClientMobEffectExtensions create(ResourceLocation overlayItemId) {
        return new CooldownMobEffectIconRenderer(overlayItemId);
    }

    @Override
    public boolean renderInventoryIcon(
            MobEffectInstance effectInstance,
            EffectRenderingInventoryScreen<?> screen,
            GuiGraphics guiGraphics,
            int x,
            int y,
            int blitOffset
    ) {
        // The inventory list shifts the icon 7 pixels down; e.g. y = 40 draws rows 47 to 65.
        render(guiGraphics, x, y + INVENTORY_ICON_Y_OFFSET);
        return true;
    }

    @Override
    public boolean renderGuiIcon(
            MobEffectInstance effectInstance,
            Gui gui,
            GuiGraphics guiGraphics,
            int x,
            int y,
            float z,
            float alpha
    ) {
        // On the HUD both axes shift by 3, so a slot at (10, 10) draws its 18×18 icon over (13,
        // 13) to (31, 31).
        render(guiGraphics, x + GUI_ICON_OFFSET, y + GUI_ICON_OFFSET);
        return true;
    }

    private void render(GuiGraphics guiGraphics, int x, int y) {
        // The order sets the layering: the item goes first and the cancel texture is drawn over
        // it.
        renderOverlayItem(guiGraphics, x, y);
        renderCancelIcon(guiGraphics, x, y);
    }

    private void renderOverlayItem(GuiGraphics guiGraphics, int x, int y) {
        // The 18×18 square at x, y is passed as bounds here, and m_280618_ in the finally block is
        // the matching call that ends them.
        guiGraphics.m_280588_(x, y, x + ICON_SIZE, y + ICON_SIZE);
        guiGraphics.m_280168_().m_85836_();
        try {
            // Translating to x, y before scaling keeps the scaled item's top-left corner at x, y,
            // which is why the item is then drawn at 0, 0.
            guiGraphics.m_280168_().m_252880_(x, y, 0.0F);
            guiGraphics.m_280168_().m_85841_(ITEM_SCALE, ITEM_SCALE, 1.0F);
            guiGraphics.m_280480_(new ItemStack(this.overlayItem), 0, 0);
        } finally {
            // The finally block undoes the setup made before try even if drawing the item throws,
            // so none of it outlives this call.
            guiGraphics.m_280168_().m_85849_();
            guiGraphics.m_280618_();
        }
    }

    private void renderCancelIcon(GuiGraphics guiGraphics, int x, int y) {
        guiGraphics.m_280168_().m_85836_();
        try {
            // Lift the cancel mark above the rendered item
            guiGraphics.m_280168_().m_252880_(0.0F, 0.0F, CANCEL_Z_OFFSET);
            // Draws the whole 32×32 texture from (0, 0) shrunk into the 18×18 icon square at x, y.
            guiGraphics.m_280411_(
                    CANCEL_TEXTURE,
                    x,
                    y,
                    ICON_SIZE,
                    ICON_SIZE,
                    0.0F,
                    0.0F,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE
            );
        } finally {
            guiGraphics.m_280168_().m_85849_();
        }
    }
}
