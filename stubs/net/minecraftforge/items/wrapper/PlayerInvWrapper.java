// Stand-in for Forge's net.minecraftforge.items.wrapper.PlayerInvWrapper: the player's inventory as an item handler
// (what a player's ITEM_HANDLER capability returns). Inserts only into empty slots; no stack merging.
package net.minecraftforge.items.wrapper;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;

public class PlayerInvWrapper implements IItemHandlerModifiable {
    private final Inventory inventory;

    public PlayerInvWrapper(Inventory inventory) {
        this.inventory = inventory;
    }

    @Override
    public int getSlots() {
        return inventory.m_6643_();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inventory.m_8020_(slot);
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        inventory.m_6836_(slot, stack);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        // Puts the whole stack into an empty slot, ignoring the slot and stack limits, whereas
        // Forge's wrapper caps the insert at those limits and returns the remainder.
        if (stack.m_41619_() || !inventory.m_8020_(slot).m_41619_()) {
            return stack;
        }
        if (!simulate) {
            inventory.m_6836_(slot, stack.m_41777_());
        }
        return ItemStack.f_41583_;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack current = inventory.m_8020_(slot);
        if (amount <= 0 || current.m_41619_()) {
            return ItemStack.f_41583_;
        }
        if (simulate) {
            ItemStack copy = current.m_41777_();
            copy.m_41764_(Math.min(amount, copy.m_41613_()));
            return copy;
        }
        return current.m_41620_(amount);
    }

    @Override
    public int getSlotLimit(int slot) {
        return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }
}
