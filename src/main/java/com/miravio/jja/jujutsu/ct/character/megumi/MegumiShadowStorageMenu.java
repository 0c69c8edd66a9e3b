/*
 * Server and client menu for the shadow storage, with 54 windowed storage slots followed by 27
 * main inventory slots and 9 hotbar slots. The server builds it over a
 * MegumiShadowStorageContainer and signals the opening. The client builds it over a plain 54-slot
 * placeholder sized from the slot total the server wrote. A button id is taken as a requested
 * scroll row: it is clamped, kept in a synced DataSlot and, on the server, moves the container's
 * window. Closing forwards to the container's close hook.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public final class MegumiShadowStorageMenu extends AbstractContainerMenu {

    private final Container container;
    @Nullable
    private final MegumiShadowStorageContainer shadowContainer;
    private static final int WINDOW_SLOTS = 54;
    private final int rows = 6;
    /**
     * Rows the stored data spans, never below the 6 shown. A totalSlots of 72 gives 8 rows, so
     * maxScrollRow is 2.
     */
    private final int totalRows;
    /**
     * Registered in the constructor, so the client's scrollRow reads the value the server set.
     */
    private final DataSlot scrollRow = DataSlot.m_39401_();

    /**
     * Client-side constructor, built from the open data sent by the server.
     */
    MegumiShadowStorageMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, readClientInit(buffer));
    }

    MegumiShadowStorageMenu(int id, Inventory inventory, MegumiShadowStorageContainer container, int totalSlots) {
        this(id, inventory, container, container, totalSlots, true);
    }

    private MegumiShadowStorageMenu(int id, Inventory inventory, ClientInit init) {
        this(id, inventory, init.container(), null, init.activeSlots(), false);
    }

    private MegumiShadowStorageMenu(
        int id,
        Inventory inventory,
        Container container,
        @Nullable MegumiShadowStorageContainer shadowContainer,
        int totalSlots,
        boolean shouldStartOpen) {
        super(MegumiShadowMenus.SHADOW_STORAGE.get(), id);
        this.container = container;
        this.shadowContainer = shadowContainer;
        this.totalRows = Math.max(this.rows, (Math.max(totalSlots, 1) + 9 - 1) / 9);
        this.m_38895_(this.scrollRow);

        // Only the server path passes true together with a real storage container, so the client
        // placeholder never fires the open hook.
        if (shouldStartOpen && shadowContainer != null) {
            shadowContainer.m_5856_(inventory.f_35978_);
        }

        // Vertical shift for the player inventory beneath six storage rows: (6 - 4) * 18 = 36
        // pixels.
        int inventoryHeight = (this.rows - 4) * 18;

        for (int i = 0; i < WINDOW_SLOTS; i++) {
            this.m_38897_(new Slot(container, i, MegumiShadowStorageLayout.slotX(WINDOW_SLOTS, i), MegumiShadowStorageLayout.slotY(i)));
        }

        // Inventory indices 9..35 become menu slots 54..80, and the hotbar's 0..8 follow as menu
        // slots 81..89.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                this.m_38897_(new Slot(inventory, c + r * 9 + 9,
                    8 + c * 18, 103 + r * 18 + inventoryHeight));
            }
        }
        for (int c = 0; c < 9; c++) {
            this.m_38897_(new Slot(inventory, c, 8 + c * 18, 161 + inventoryHeight));
        }
    }

    public int rows() {
        return this.rows;
    }

    public int activeSlots() {
        return WINDOW_SLOTS;
    }

    public int scrollRow() {
        return this.scrollRow.m_6501_();
    }

    public int maxScrollRow() {
        return Math.max(0, this.totalRows - this.rows);
    }

    @Override
    public boolean m_6366_(Player pPlayer, int pId) {
        // On the client shadowContainer is null, so only the DataSlot changes there.
        int target = Mth.m_14045_(pId, 0, this.maxScrollRow());
        this.scrollRow.m_6422_(target);
        if (this.shadowContainer != null) {
            this.shadowContainer.setWindowRow(target);
        }
        // After the shift, the same slot objects map onto other data slots, so the menu state is
        // resent here.
        this.m_182423_();
        return true;
    }

    @Override
    public boolean m_6875_(Player pPlayer) {
        return this.container.m_6542_(pPlayer);
    }

    @Override
    public ItemStack m_7648_(Player pPlayer, int pSlotIndex) {
        ItemStack itemstack = ItemStack.f_41583_;
        if (pSlotIndex < 0 || pSlotIndex >= this.f_38839_.size()) {
            return itemstack;
        }
        Slot slot = this.f_38839_.get(pSlotIndex);
        if (slot == null || !slot.m_6657_()) {
            return itemstack;
        }
        ItemStack stack = slot.m_7993_();
        itemstack = stack.m_41777_();

        // Storage slots move into the player slots, filling from the end; player slots move into
        // storage from the start. If nothing can move, the empty stack is returned.
        if (pSlotIndex < WINDOW_SLOTS) {
            if (!this.m_38903_(stack, WINDOW_SLOTS, this.f_38839_.size(), true)) {
                return ItemStack.f_41583_;
            }
        } else if (!this.m_38903_(stack, 0, WINDOW_SLOTS, false)) {
            return ItemStack.f_41583_;
        }

        if (stack.m_41619_()) {
            slot.m_269060_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }

        return itemstack;
    }

    @Override
    public void m_6877_(Player pPlayer) {
        super.m_6877_(pPlayer);
        if (this.shadowContainer != null) {
            this.shadowContainer.m_5785_(pPlayer);
        }
    }

    private static ClientInit readClientInit(FriendlyByteBuf buffer) {
        // Never below 54, so a smaller or zero value still yields the six visible rows.
        int activeSlots = Math.max(WINDOW_SLOTS, buffer.m_130242_());
        return new ClientInit(new SimpleContainer(WINDOW_SLOTS), activeSlots);
    }

    private record ClientInit(Container container, int activeSlots) {
    }
}
