/*
 * Exposes a fixed 54-slot window onto one owner's entries in MegumiShadowStorageData, mapping
 * window slot i to data slot windowOffset + i. Reads, removals, writes and clearing all go through
 * that offset. Indices outside 0..53 are ignored, or answered with the empty stack. setWindowRow
 * moves the window, and opening or closing is reported to MegumiShadowLifecycle together with the
 * stored source position.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Always shows a 6x9 window over a larger shadow storage buffer. Only the owner can interact with it.
 */
final class MegumiShadowStorageContainer implements Container {

    private final MegumiShadowStorageData data;
    private final UUID ownerId;
    private static final int WINDOW_SLOTS = 54;
    /**
     * Absolute data index of window slot 0. Only setWindowRow assigns it, so it is a non-negative
     * multiple of 9.
     */
    private int windowOffset;
    private final BlockPos sourcePos;

    MegumiShadowStorageContainer(MegumiShadowStorageData data, UUID ownerId, BlockPos sourcePos) {
        this.data = data;
        this.ownerId = ownerId;
        this.sourcePos = sourcePos.m_7949_();
    }

    @Override
    public int m_6643_() {
        return WINDOW_SLOTS;
    }

    @Override
    public boolean m_7983_() {
        for (int i = 0; i < WINDOW_SLOTS; i++) {
            if (!this.m_8020_(i).m_41619_()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public ItemStack m_8020_(int pSlot) {
        if (!isVisibleSlot(pSlot)) {
            return ItemStack.f_41583_;
        }
        return this.data.getSlot(this.ownerId, this.windowOffset + pSlot);
    }

    @Override
    public ItemStack m_7407_(int pSlot, int pAmount) {
        if (!isVisibleSlot(pSlot)) {
            return ItemStack.f_41583_;
        }
        return this.data.removeItem(this.ownerId, this.windowOffset + pSlot, pAmount);
    }

    @Override
    public ItemStack m_8016_(int pSlot) {
        if (!isVisibleSlot(pSlot)) {
            return ItemStack.f_41583_;
        }
        return this.data.removeItemNoUpdate(this.ownerId, this.windowOffset + pSlot);
    }

    @Override
    public void m_6836_(int pSlot, ItemStack pStack) {
        if (!isVisibleSlot(pSlot)) {
            return;
        }
        // An empty stack skips the placement check, so it is always written through and clears the
        // slot.
        if (!pStack.m_41619_() && !this.m_7013_(pSlot, pStack)) {
            return;
        }
        // Oversized stacks are trimmed in place to m_6893_ before storing, which also changes the
        // caller's stack object.
        if (!pStack.m_41619_() && pStack.m_41613_() > this.m_6893_()) {
            pStack.m_41764_(this.m_6893_());
        }
        this.data.setSlot(this.ownerId, this.windowOffset + pSlot, pStack);
    }

    @Override
    public void m_6596_() {
        this.data.m_77762_();
    }

    @Override
    public boolean m_6542_(Player pPlayer) {
        // Only the owning player keeps the container valid, and a null player is rejected before
        // its id is read.
        return pPlayer != null && this.ownerId.equals(pPlayer.m_20148_());
    }

    @Override
    public void m_5856_(Player pPlayer) {
        MegumiShadowLifecycle.onStorageOpened(pPlayer, this.sourcePos);
    }

    @Override
    public void m_5785_(Player pPlayer) {
        MegumiShadowLifecycle.onStorageClosed(pPlayer, this.sourcePos);
    }

    @Override
    public boolean m_7013_(int pSlot, ItemStack pStack) {
        return isVisibleSlot(pSlot);
    }

    /**
     * Clears only the 54 data slots under the current window; entries above or below it are kept.
     */
    @Override
    public void m_6211_() {
        for (int i = 0; i < WINDOW_SLOTS; i++) {
            this.data.setSlot(this.ownerId, this.windowOffset + i, ItemStack.f_41583_);
        }
    }

    private boolean isVisibleSlot(int slot) {
        return slot >= 0 && slot < WINDOW_SLOTS;
    }

    /**
     * Negative rows clamp to 0, but there is no upper bound here, so the caller must limit the
     * row. Row 2 gives offset 18, which maps window slot 0 to data slot 18.
     */
    void setWindowRow(int row) {
        this.windowOffset = Math.max(0, row) * 9;
    }
}
