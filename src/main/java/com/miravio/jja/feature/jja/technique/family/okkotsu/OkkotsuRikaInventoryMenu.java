/*
 * Builds the three-by-nine Rika storage grid followed by the player's inventory and hotbar, 63
 * slots in total. On the client the grid is backed by a plain SimpleContainer of SLOT_COUNT slots,
 * while the server passes an OkkotsuRikaInventoryContainer. Both paths go through the private
 * constructor, so slot layout and indices match on each side. Shift-clicks move stacks between the
 * storage range 0..26 and the player range 27..62.
 */
package com.miravio.jja.feature.jja.technique.family.okkotsu;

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
    private static final int PLAYER_INVENTORY_Y = 85;
    private static final int HOTBAR_Y = 143;

    private final Container container;

    OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, FriendlyByteBuf buffer) {
        // Used through the menu type factory; the buffer is not read and the grid starts with
        // empty slots.
        this(id, playerInventory, new SimpleContainer(OkkotsuRikaInventoryData.SLOT_COUNT));
    }

    OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, OkkotsuRikaInventoryContainer container) {
        this(id, playerInventory, (Container) container);
    }

    private OkkotsuRikaInventoryMenu(int id, Inventory playerInventory, Container container) {
        super(OkkotsuRikaMenus.RIKA_INVENTORY.get(), id);
        this.container = container;
        // Tells the container that the player opened it; this pairs with the stop call in m_6877_.
        this.container.m_5856_(playerInventory.f_35978_);

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                // Storage slot indices run 0..26 row by row; for example, row 1, column 2 is index
                // 11, placed at x 44, y 36.
                m_38897_(new Slot(container, column + row * SLOTS_PER_ROW, 8 + column * 18, 18 + row * 18));
            }
        }

        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < SLOTS_PER_ROW; column++) {
                // Player inventory indices start at 9 because 0..8 are the hotbar, so row 0,
                // column 0 maps to inventory index 9.
                m_38897_(new Slot(playerInventory, column + row * SLOTS_PER_ROW + SLOTS_PER_ROW, 8 + column * 18, PLAYER_INVENTORY_Y + row * 18));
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

    /**
     * A storage slot (menu index below 27) moves its stack into the player range, filling from the
     * end, and a player slot moves into the storage range from the start. If nothing could move,
     * it returns empty.
     */
    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack moved = ItemStack.f_41583_;
        if (slotIndex < 0 || slotIndex >= this.f_38839_.size()) {
            return moved;
        }
        Slot slot = this.f_38839_.get(slotIndex);
        if (slot == null || !slot.m_6657_()) {
            return moved;
        }

        ItemStack stack = slot.m_7993_();
        moved = stack.m_41777_();
        int containerSlots = OkkotsuRikaInventoryData.SLOT_COUNT;
        if (slotIndex < containerSlots) {
            if (!m_38903_(stack, containerSlots, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!m_38903_(stack, 0, containerSlots, false)) {
            return ItemStack.f_41583_;
        }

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
