/*
 * Presents the two extra-hand slots as a vanilla Container backed by the player's stored state
 * rather than a local item list. Every read and write goes through the inventory service, so the
 * container holds no copy of its own, and writes sync as the service does.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * 持久化到玩家状态中的额外手背包。
 */
public final class TwinnedBodyExtraHandContainer implements Container {
    private final Player player;

    public TwinnedBodyExtraHandContainer(Player player) {
        this.player = player;
    }

    /**
     * Two slots, matching the RIGHT and LEFT slot indexes 0 and 1.
     */
    public int m_6643_() {
        return 2;
    }

    public boolean m_7983_() {
        return this.m_8020_(0).m_41619_() && this.m_8020_(1).m_41619_();
    }

    @Nonnull
    public ItemStack m_8020_(int slot) {
        // bySlot maps any index other than 1 to the right hand.
        return TwinnedBodyExtraHandInventoryService.get(this.player, TwinnedBodyExtraHand.bySlot(slot));
    }

    @Nonnull
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = this.m_8020_(slot);
        // A non-positive amount or an empty slot removes nothing.
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        // Splits a copy of the stored stack and writes the remainder back through set before setChanged syncs.
        ItemStack remaining = stack.m_41777_();
        ItemStack removed = remaining.m_41620_(amount);
        this.m_6836_(slot, remaining);
        this.m_6596_();
        return removed;
    }

    @Nonnull
    public ItemStack m_8016_(int slot) {
        // Returns the stored stack and then clears the slot. No setChanged sync follows, apart
        // from the one the service's set already performs.
        ItemStack stack = this.m_8020_(slot);
        this.m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    public void m_6836_(int slot, @Nonnull ItemStack stack) {
        TwinnedBodyExtraHandInventoryService.set(this.player, TwinnedBodyExtraHand.bySlot(slot), stack);
    }

    /**
     * Syncs player state only on the server and only when the Twinned Body inventory state exists.
     */
    public void m_6596_() {
        PlayerTwinnedBodyInventoryState state = JjaPlayerStateApi.getTwinnedBodyInventoryState(this.player);
        if (state != null && this.player instanceof ServerPlayer serverPlayer) {
            JjaPlayerStateApi.sync(serverPlayer);
        }
    }

    public boolean m_6542_(@Nonnull Player player) {
        // Valid only for the owning player instance.
        return player == this.player;
    }

    public void m_6211_() {
        this.m_6836_(0, ItemStack.f_41583_);
        this.m_6836_(1, ItemStack.f_41583_);
    }
}
