/*
 * Presents one owner's shadow storage, held in MegumiShadowStorageData and keyed by the owner's
 * UUID, as a Container limited to a clamped number of leading slots. Every slot read, removal and
 * write first passes the visible-slot range check, then goes to the data store with the owner id.
 * Opening and closing the container report the stored source position to MegumiShadowService.
 */
package com.miravio.jja.feature.jja.technique.family.megumi;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

final class MegumiShadowStorageContainer implements Container {
    private final MegumiShadowStorageData data;
    private final UUID ownerId;
    private final int activeSlots;
    private final BlockPos sourcePos;

    MegumiShadowStorageContainer(MegumiShadowStorageData data, UUID ownerId, int activeSlots, BlockPos sourcePos) {
        this.data = data;
        this.ownerId = ownerId;
        // The slot count is clamped to 0..54: for example, 60 becomes 54 and -3 becomes 0.
        this.activeSlots = Math.min(Math.max(activeSlots, 0), 54);
        this.sourcePos = sourcePos.m_7949_();
    }

    @Override
    public int m_6643_() {
        return this.activeSlots;
    }

    @Override
    public boolean m_7983_() {
        // Returns false as soon as any visible slot's stack fails m_41619_. Slots past activeSlots
        // are never checked.
        for (int i = 0; i < this.activeSlots; i++) {
            if (!this.m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        if (!this.isVisibleSlot(slot)) {
            return ItemStack.f_41583_;
        }
        return this.data.getSlot(this.ownerId, slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        if (!this.isVisibleSlot(slot)) {
            return ItemStack.f_41583_;
        }
        return this.data.removeItem(this.ownerId, slot, amount);
    }

    @Override
    public ItemStack m_8016_(int slot) {
        if (!this.isVisibleSlot(slot)) {
            return ItemStack.f_41583_;
        }
        return this.data.removeItemNoUpdate(this.ownerId, slot);
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (!this.isVisibleSlot(slot)) {
            return;
        }
        // A non-empty stack that m_7013_ refuses is dropped without being written. An empty stack
        // always reaches setSlot.
        if (!stack.m_41619_() && !this.m_7013_(slot, stack)) {
            return;
        }
        // A stack whose m_41613_ exceeds m_6893_ is changed in place through m_41764_ on the
        // caller's own object before being stored.
        if (!stack.m_41619_() && stack.m_41613_() > this.m_6893_()) {
            stack.m_41764_(this.m_6893_());
        }
        this.data.setSlot(this.ownerId, slot, stack);
    }

    @Override
    public void m_6596_() {
        this.data.m_77762_();
    }

    @Override
    public boolean m_6542_(Player player) {
        // Only the player whose UUID equals ownerId passes. A null player gives false.
        return player != null && this.ownerId.equals(player.m_20148_());
    }

    @Override
    public void m_5856_(Player player) {
        MegumiShadowService.onStorageOpened(player, this.sourcePos);
    }

    @Override
    public void m_5785_(Player player) {
        MegumiShadowService.onStorageClosed(player, this.sourcePos);
    }

    @Override
    public boolean m_7013_(int slot, ItemStack stack) {
        return this.isVisibleSlot(slot);
    }

    @Override
    public void m_6211_() {
        // Only the visible slots are set to the empty constant. Any data the store holds beyond
        // activeSlots is left alone.
        for (int i = 0; i < this.activeSlots; i++) {
            this.data.setSlot(this.ownerId, i, ItemStack.f_41583_);
        }
    }

    /**
     * Shared guard for every slot accessor. Out-of-range reads and removals return the empty
     * constant, and out-of-range writes are ignored.
     */
    private boolean isVisibleSlot(int slot) {
        return slot >= 0 && slot < this.activeSlots;
    }
}
