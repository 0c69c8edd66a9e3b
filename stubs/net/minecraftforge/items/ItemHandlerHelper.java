// Stand-in for Forge's net.minecraftforge.items.ItemHandlerHelper: gives items by putting them in the first empty
// main-inventory slot (nothing is dropped when the inventory is full).
package net.minecraftforge.items;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.wrapper.PlayerInvWrapper;

public final class ItemHandlerHelper {
    private static final int MAIN_INVENTORY_SLOTS = 36;

    private ItemHandlerHelper() {
    }

    public static void giveItemToPlayer(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        IItemHandler inventory = new PlayerInvWrapper(player.m_150109_());
        int slots = Math.min(MAIN_INVENTORY_SLOTS, inventory.getSlots());
        for (int slot = 0; slot < slots; slot++) {
            if (inventory.insertItem(slot, stack, false).m_41619_()) {
                return;
            }
        }
    }
}
