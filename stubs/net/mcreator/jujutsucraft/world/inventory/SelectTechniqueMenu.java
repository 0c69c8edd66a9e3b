// Stand-in for JujutsuCraft's net.mcreator.jujutsucraft.world.inventory.SelectTechniqueMenu: only the members this mod targets.
package net.mcreator.jujutsucraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Players always stay valid and shift-clicking always returns the empty stack, since both methods
 * give fixed values here.
 */
public class SelectTechniqueMenu extends AbstractContainerMenu {
    public SelectTechniqueMenu(int containerId) {
        super(null, containerId);
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
