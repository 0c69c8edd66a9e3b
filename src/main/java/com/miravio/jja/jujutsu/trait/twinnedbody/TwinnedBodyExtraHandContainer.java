/*
 * Exposes a player's two extra-hand stacks as a two-slot Container without holding any stack
 * itself. Every read goes through TwinnedBodyExtraHandInventoryService.get and every write through
 * its set, with the index turned into a hand by TwinnedBodyExtraHand.bySlot. The player passed to
 * the constructor is the only state. m_7407_, m_8016_ and m_6211_ are built on m_8020_ and
 * m_6836_, so every change reaches the service's set, which syncs when the player is a
 * ServerPlayer.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.player.state.PlayerStates;

import javax.annotation.Nonnull;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class TwinnedBodyExtraHandContainer implements Container {
    private final Player player;

    public TwinnedBodyExtraHandContainer(Player player) {
        this.player = player;
    }

    @Override
    public int m_6643_() {
        // Slot indices 0 and 1 are the same two that m_7983_ and m_6211_ address.
        return 2;
    }

    @Override
    public boolean m_7983_() {
        return m_8020_(0).m_41619_() && m_8020_(1).m_41619_();
    }

    @Nonnull
    @Override
    public ItemStack m_8020_(int index) {
        return TwinnedBodyExtraHandInventoryService.get(player, TwinnedBodyExtraHand.bySlot(index));
    }

    @Nonnull
    @Override
    public ItemStack m_7407_(int index, int count) {
        ItemStack stack = m_8020_(index);
        // When count is zero or below, or m_41619_ is true, f_41583_ is returned and nothing is
        // written back.
        if (stack.m_41619_() || count <= 0) {
            return ItemStack.f_41583_;
        }
        // The shrunk stack is written back through m_6836_ so the service's set syncs the
        // extra-hand item on the server, and m_6596_ syncs player state.
        ItemStack removed = stack.m_41620_(count);
        m_6836_(index, stack);
        m_6596_();
        return removed;
    }

    @Nonnull
    @Override
    public ItemStack m_8016_(int index) {
        // The stack is read before f_41583_ is written through m_6836_, so the caller receives the
        // old contents.
        ItemStack stack = m_8020_(index);
        m_6836_(index, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int index, @Nonnull ItemStack stack) {
        TwinnedBodyExtraHandInventoryService.set(player, TwinnedBodyExtraHand.bySlot(index), stack);
    }

    @Override
    public void m_6596_() {
        PlayerTwinnedBodyInventoryState state = TwinnedBodyStateRepository.get(player);
        // Syncs only when the repository has state for the player and the player is a
        // ServerPlayer; otherwise this does nothing.
        if (state != null && player instanceof ServerPlayer serverPlayer) {
            PlayerStates.sync(serverPlayer);
        }
    }

    @Override
    public boolean m_6542_(@Nonnull Player validatedPlayer) {
        // Identity check, so only the player this container was built for passes.
        return validatedPlayer == player;
    }

    @Override
    public void m_6211_() {
        m_6836_(0, ItemStack.f_41583_);
        m_6836_(1, ItemStack.f_41583_);
    }
}
