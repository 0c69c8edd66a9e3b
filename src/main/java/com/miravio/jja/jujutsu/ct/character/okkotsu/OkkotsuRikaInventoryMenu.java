/*
 * Lays out a 3-by-9 screen. The 27 Rika slots come first as menu indices 0 to 26, then the
 * player's 27 main inventory slots as 27 to 53, then the 9 hotbar slots as 54 to 62. The buffer
 * constructor builds the menu over a blank SimpleContainer, while tryOpen passes the owner-bound
 * container. Shift-clicks move stacks between the Rika group and the player group, and the
 * validity and closing checks go to the container.
 */
package com.miravio.jja.jujutsu.ct.character.okkotsu;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class OkkotsuRikaInventoryMenu extends AbstractContainerMenu {
    private static final int ROWS = 3;
    private static final int SLOTS_PER_ROW = 9;
    /**
     * With 18 pixels per row after an 18-pixel header plus a 13-pixel gap, the player grid starts
     * at y 85 (18 + 54 + 13) and the hotbar 58 lower at y 143.
     */
    private static final int PLAYER_INVENTORY_Y = 18 + ROWS * 18 + 13;
    private static final int HOTBAR_Y = PLAYER_INVENTORY_Y + 58;

    private final Container container;

    OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer) {
        this(id, playerInventory, new SimpleContainer(OkkotsuRikaInventoryData.SLOT_COUNT));
    }

    OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, OkkotsuRikaInventoryContainer container) {
        this(id, playerInventory, (Container) container);
    }

    private OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, Container container) {
        super(OkkotsuRikaMenus.RIKA_INVENTORY.get(), id);
        this.container = container;
        this.container.m_5856_(playerInventory.f_35978_);

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                m_38897_(new Slot(container, column + row * SLOTS_PER_ROW, 8 + column * 18, 18 + row * 18));
            }
        }

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                // Player inventory indices 9 to 35 form its main grid; indices 0 to 8 are the
                // hotbar added in the next loop.
                m_38897_(new Slot(
                        playerInventory,
                        column + row * SLOTS_PER_ROW + SLOTS_PER_ROW,
                        8 + column * 18,
                        PLAYER_INVENTORY_Y + row * 18
                ));
            }
        }

        for (int column = 0; column < SLOTS_PER_ROW; column++) {
            m_38897_(new Slot(playerInventory, column, 8 + column * 18, HOTBAR_Y));
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        return container.m_6542_(player);
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack moved = ItemStack.f_41583_;
        if (slotIndex < 0 || slotIndex >= f_38839_.size()) {
            return moved;
        }
        Slot slot = f_38839_.get(slotIndex);
        if (slot == null || !slot.m_6657_()) {
            return moved;
        }

        ItemStack stack = slot.m_7993_();
        moved = stack.m_41777_();
        int containerSlots = OkkotsuRikaInventoryData.SLOT_COUNT;
        // Menu indices below 27 are Rika slots and are moved into the player range; anything else
        // is moved into indices 0 to 26. If m_38903_ reports failure, the empty stack is returned
        // instead of the copy.
        if (slotIndex < containerSlots) {
            if (!m_38903_(stack, containerSlots, f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, containerSlots, false)) {
            return ItemStack.f_41583_;
        }

        // The source slot is cleared if its stack ended up empty, otherwise m_6654_ is called on
        // it. The value returned is the copy taken before the move.
        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        return moved;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        container.m_5785_(player);
    }
}
