package com.miravio.jja.jujutsu.ct.character.okkotsu.client;

import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRikaInventoryMenu;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

/**
 * Three-row chest-style screen over Rika's inventory, drawn from the vanilla generic container
 * texture.
 */
final class OkkotsuRikaInventoryScreen extends AbstractContainerScreen<OkkotsuRikaInventoryMenu> {
    private static final ResourceLocation CONTAINER_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "minecraft", "textures/gui/container/generic_54.png");
    private static final int ROWS = 3;

    OkkotsuRikaInventoryScreen(OkkotsuRikaInventoryMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 114 + 3 * 18 = 168 high; the inventory label sits 94 above the bottom.
        this.f_97727_ = 114 + ROWS * 18;
        this.f_97731_ = this.f_97727_ - 94;
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        m_280072_(guiGraphics, mouseX, mouseY);
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        // The top strip with three slot rows, then the 96-high player inventory strip at v 126.
        guiGraphics.m_280218_(CONTAINER_TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, ROWS * 18 + 17);
        guiGraphics.m_280218_(CONTAINER_TEXTURE, this.f_97735_, this.f_97736_ + ROWS * 18 + 17, 0, 126,
                this.f_97726_, 96);
    }
}
