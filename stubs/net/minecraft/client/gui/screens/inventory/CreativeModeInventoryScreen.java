// Stand-in for Minecraft's net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen: only the members this mod calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class CreativeModeInventoryScreen extends EffectRenderingInventoryScreen<AbstractContainerMenu> {
    private boolean inventoryTabOpen;

    public CreativeModeInventoryScreen(AbstractContainerMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    public boolean m_258017_() {
        return inventoryTabOpen;
    }

    public void setInventoryTabOpen(boolean open) {
        this.inventoryTabOpen = open;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    /** selectTab (targeted by the mod's extra-hand slot placement): tabs hold no slots here. */
    private void m_98560_(net.minecraft.world.item.CreativeModeTab tab) {
    }
}
