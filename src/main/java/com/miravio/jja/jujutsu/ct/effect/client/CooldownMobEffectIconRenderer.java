/*
 * Draws a cooldown effect icon in the inventory and the HUD. Both overrides shift the given
 * position onto an 18x18 frame and call render. render first draws the spec's item, scaled about
 * the frame centre and clipped to the frame, and then draws the cancel texture raised in z over
 * it. Returning true reports the icon as drawn, so the default icon is not drawn.
 */
package com.miravio.jja.jujutsu.ct.effect.client;

import java.util.Objects;

import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.EffectRenderingInventoryScreen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.client.extensions.common.IClientMobEffectExtensions;

/**
 * Inventory and HUD renderer that draws a cooldown item with a cancel mark
 * on top.
 */
final class CooldownMobEffectIconRenderer
        implements IClientMobEffectExtensions {

    /**
     * A 32x32 texture, drawn whole and shrunk into the 18x18 frame.
     */
    private static final ResourceLocation CANCEL_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(
                    "jujutsucraft",
                    "textures/mob_effect/cancel_cursed_technique.png"
            );
    private static final int CANCEL_TEXTURE_SIZE = 32;
    /**
     * The inventory slot passes a y that lies 7 px above the frame top.
     */
    private static final int INVENTORY_ICON_Y_OFFSET = 7;
    /**
     * The HUD position is shifted 3 px on both axes to reach the frame.
     */
    private static final int GUI_ICON_OFFSET = 3;
    /**
     * Lifts the cancel mark 200 units in z so it draws above the item.
     */
    private static final float CANCEL_Z_OFFSET = 200.0F;

    private final CooldownIconSpec icon;

    private CooldownMobEffectIconRenderer(final CooldownIconSpec icon) {
        this.icon = Objects.requireNonNull(icon, "icon");
    }

    static IClientMobEffectExtensions create(final CooldownIconSpec icon) {
        return new CooldownMobEffectIconRenderer(icon);
    }

    @Override
    public boolean renderInventoryIcon(
            final MobEffectInstance instance,
            final EffectRenderingInventoryScreen<?> screen,
            final GuiGraphics graphics,
            final int x,
            final int y,
            final int blitOffset
    ) {
        render(graphics, x, y + INVENTORY_ICON_Y_OFFSET);
        return true;
    }

    @Override
    public boolean renderGuiIcon(
            final MobEffectInstance instance,
            final Gui gui,
            final GuiGraphics graphics,
            final int x,
            final int y,
            final float z,
            final float alpha
    ) {
        render(graphics, x + GUI_ICON_OFFSET, y + GUI_ICON_OFFSET);
        return true;
    }

    private void render(
            final GuiGraphics graphics,
            final int x,
            final int y
    ) {
        // The order matters: the subject is drawn first so the cancel mark lands on top of it.
        renderSubject(graphics, x, y);
        renderCancelMark(graphics, x, y);
    }

    private void renderSubject(
            final GuiGraphics graphics,
            final int x,
            final int y
    ) {
        // The spec says the item is clipped to this rectangle, from (x, y) to (x + 18, y + 18), so
        // oversized scales such as 1.35 lose their edges instead of spilling outside the frame.
        final CooldownIconLayout layout = CooldownIconLayout.at(x, y, icon.scale());
        graphics.m_280588_(
                x,
                y,
                x + CooldownIconLayout.ICON_SIZE,
                y + CooldownIconLayout.ICON_SIZE
        );
        // The finally block undoes this call and the clip above, even when drawing throws, for
        // example when resolveItem rejects the item.
        graphics.m_280168_().m_85836_();
        try {
            // The pose is translated to the frame centre and then scaled. With scale 1.3 the item
            // drawn at (-8, -8) spans 20.8 px, and 1.4 px is clipped on each side.
            graphics.m_280168_().m_252880_(
                    layout.centerX(),
                    layout.centerY(),
                    0.0F
            );
            graphics.m_280168_().m_85841_(
                    layout.scale(),
                    layout.scale(),
                    1.0F
            );
            // resolveItem runs and a new stack is made on every draw, so the supplier is queried
            // each frame.
            graphics.m_280480_(
                    new ItemStack(resolveItem()),
                    layout.itemX(),
                    layout.itemY()
            );
        } finally {
            graphics.m_280168_().m_85849_();
            graphics.m_280618_();
        }
    }

    /**
     * A null from the supplier fails with NullPointerException, and an item the message calls air
     * fails with IllegalStateException; both messages name the spec's id.
     */
    private Item resolveItem() {
        final Item item = Objects.requireNonNull(
                icon.itemSupplier().get(),
                () -> "Cooldown icon item supplier returned null: "
                        + icon.itemId()
        );
        if (item == Items.f_41852_) {
            throw new IllegalStateException(
                    "Cooldown icon item resolved to air: " + icon.itemId()
            );
        }
        return item;
    }

    /**
     * The texture is drawn unscaled and unclipped at the same frame corner as the subject.
     */
    private static void renderCancelMark(
            final GuiGraphics graphics,
            final int x,
            final int y
    ) {
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(0.0F, 0.0F, CANCEL_Z_OFFSET);
            graphics.m_280411_(
                    CANCEL_TEXTURE,
                    x,
                    y,
                    CooldownIconLayout.ICON_SIZE,
                    CooldownIconLayout.ICON_SIZE,
                    0.0F,
                    0.0F,
                    CANCEL_TEXTURE_SIZE,
                    CANCEL_TEXTURE_SIZE,
                    CANCEL_TEXTURE_SIZE,
                    CANCEL_TEXTURE_SIZE
            );
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }
}
