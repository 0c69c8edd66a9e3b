// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.client.gui.SelectTechniqueScreen: only the members this mod targets.
package net.mcreator.jujutsucraft.client.gui;

import net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

/**
 * Renders nothing and fixes x, y, z at 0; JujutsuCraft's screen reads them from its menu.
 */
public class SelectTechniqueScreen extends AbstractContainerScreen<SelectTechniqueMenu> {
    private final int x;
    private final int y;
    private final int z;
    private final Player entity;

    public SelectTechniqueScreen(SelectTechniqueMenu container, Inventory inventory, Component text) {
        super(container, inventory, text);
        this.x = 0;
        this.y = 0;
        this.z = 0;
        this.entity = inventory.f_35978_;
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    public void m_7856_() {
        super.m_7856_();
    }
}
