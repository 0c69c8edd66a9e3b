/*
 * Reads and writes each player's two stored extra-hand stacks through the player state, and
 * handles their per-tick updates, dropping on death, and return to the main inventory. Server-side
 * changes are followed by a player-state sync and an extra-hand item sync, so that clients see
 * them. When the player has no Twinned Body state, reads give the empty stack and writes do
 * nothing.
 */
package com.miravio.jja.feature.jja.traits.twinnedbody;

import com.miravio.jja.feature.player.state.JjaPlayerStateApi;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Twinned Body 额外手背包的访问与生命周期处理入口。
 */
public final class TwinnedBodyExtraHandInventoryService {
    private TwinnedBodyExtraHandInventoryService() {
    }

    public static ItemStack get(@Nullable Player player, TwinnedBodyExtraHand hand) {
        PlayerTwinnedBodyInventoryState state = JjaPlayerStateApi.getTwinnedBodyInventoryState(player);
        // Missing state reads as the empty stack.
        return state == null ? ItemStack.f_41583_ : state.get(hand);
    }

    public static void set(@Nullable Player player, TwinnedBodyExtraHand hand, ItemStack stack) {
        PlayerTwinnedBodyInventoryState state = JjaPlayerStateApi.getTwinnedBodyInventoryState(player);
        if (state == null) {
            return;
        }
        state.set(hand, stack);
        if (player instanceof ServerPlayer serverPlayer) {
            JjaPlayerStateApi.sync(serverPlayer);
            TwinnedBodySyncService.syncExtraHandItems(serverPlayer);
        }
    }

    public static boolean isSlotVisible(@Nullable Player player, TwinnedBodyExtraHand hand) {
        return TwinnedBodyExtraHandSlotVisibility.isVisible(player, hand);
    }

    public static boolean mayPlace(@Nullable Player player, TwinnedBodyExtraHand hand) {
        return TwinnedBodyExtraHandSlotVisibility.mayPlace(player, hand);
    }

    /**
     * Tests only hands that pass canUseExtraHand, right before left. Empty stacks are still passed
     * to the predicate.
     */
    public static boolean hasUsableExtraHandMatching(@Nullable Player player, Predicate<ItemStack> predicate) {
        return player != null
                && predicate != null
                && (matchesUsableExtraHand(player, TwinnedBodyExtraHand.RIGHT, predicate)
                || matchesUsableExtraHand(player, TwinnedBodyExtraHand.LEFT, predicate));
    }

    /**
     * Counts or removes matching items across the right and then the left hand. A negative
     * maxCount means no limit. With countOnly, whole stack counts are returned and maxCount is
     * ignored. Example: maxCount 5 with 3 matching in the right hand removes 3, leaving a budget
     * of 2 for the left hand. A maxCount of 0 removes nothing.
     */
    public static int clearOrCountMatchingItems(@Nullable Player player, Predicate<ItemStack> predicate, int maxCount, boolean countOnly) {
        if (player == null || predicate == null) {
            return 0;
        }

        int total = 0;
        total += clearOrCountMatchingItem(player, TwinnedBodyExtraHand.RIGHT, predicate, maxCount - total, countOnly);
        total += clearOrCountMatchingItem(player, TwinnedBodyExtraHand.LEFT, predicate, maxCount - total, countOnly);
        return total;
    }

    public static void tickExtraHandItems(ServerPlayer player) {
        if (player == null) {
            return;
        }
        tickExtraHandItem(player, TwinnedBodyExtraHand.RIGHT);
        tickExtraHandItem(player, TwinnedBodyExtraHand.LEFT);
    }

    public static void dropOnDeath(ServerPlayer player) {
        // When the keep-inventory game rule is on, the extra-hand items stay put.
        if (player == null || player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        PlayerTwinnedBodyInventoryState state = JjaPlayerStateApi.getTwinnedBodyInventoryState(player);
        if (state == null) {
            return;
        }
        dropAndClear(player, state, TwinnedBodyExtraHand.RIGHT);
        dropAndClear(player, state, TwinnedBodyExtraHand.LEFT);
        // Both hands are cleared first and synced once afterward.
        JjaPlayerStateApi.sync(player);
        TwinnedBodySyncService.syncExtraHandItems(player);
    }

    public static void returnAllToInventory(@Nullable Player player) {
        if (player == null) {
            return;
        }
        PlayerTwinnedBodyInventoryState state = JjaPlayerStateApi.getTwinnedBodyInventoryState(player);
        if (state == null) {
            return;
        }
        returnToInventory(player, state, TwinnedBodyExtraHand.RIGHT);
        returnToInventory(player, state, TwinnedBodyExtraHand.LEFT);
        if (player instanceof ServerPlayer serverPlayer) {
            JjaPlayerStateApi.sync(serverPlayer);
            TwinnedBodySyncService.syncExtraHandItems(serverPlayer);
        }
    }

    private static void dropAndClear(ServerPlayer player, PlayerTwinnedBodyInventoryState state, TwinnedBodyExtraHand hand) {
        ItemStack stack = state.get(hand);
        if (stack.m_41619_()) {
            return;
        }

        // A copy is dropped at the player's position before the slot is cleared, so the world item
        // and the stored slot never hold the same stack.
        Containers.m_18992_(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack.m_41777_());
        state.set(hand, ItemStack.f_41583_);
    }

    private static void returnToInventory(Player player, PlayerTwinnedBodyInventoryState state, TwinnedBodyExtraHand hand) {
        ItemStack stack = state.get(hand);
        if (stack.m_41619_()) {
            return;
        }
        // Gives a copy to the player, then clears the slot, writing the state directly without the
        // per-call sync that set would do.
        ItemHandlerHelper.giveItemToPlayer(player, stack.m_41777_());
        state.set(hand, ItemStack.f_41583_);
    }

    private static boolean matchesUsableExtraHand(Player player, TwinnedBodyExtraHand hand, Predicate<ItemStack> predicate) {
        return TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)
                && predicate.test(get(player, hand));
    }

    private static int clearOrCountMatchingItem(Player player, TwinnedBodyExtraHand hand, Predicate<ItemStack> predicate, int remaining, boolean countOnly) {
        ItemStack stack = get(player, hand);
        if (stack.m_41619_() || !predicate.test(stack)) {
            return 0;
        }

        if (countOnly) {
            return stack.m_41613_();
        }

        // After the budget is used up, later hands give 0 instead of being emptied.
        if (remaining == 0) {
            return 0;
        }

        // A negative budget takes the whole stack. Otherwise at most the budget is taken; for
        // example, a budget of 2 against a stack of 5 removes 2 and leaves 3.
        int removed = remaining < 0 ? stack.m_41613_() : Math.min(remaining, stack.m_41613_());
        if (removed <= 0) {
            return 0;
        }

        ItemStack updated = stack.m_41777_();
        updated.m_41774_(removed);
        set(player, hand, updated);
        return removed;
    }

    /**
     * 左右额外手共用的 tick 逻辑。
     */
    private static void tickExtraHandItem(ServerPlayer player, TwinnedBodyExtraHand hand) {
        ItemStack stack = get(player, hand);
        if (stack.m_41619_()) {
            return;
        }

        // The copy taken before ticking lets the code detect a change and sync only when the stack
        // actually differs.
        ItemStack before = stack.m_41777_();
        // The dragon-bone service can handle the tick itself by returning true. Otherwise the
        // normal item tick runs with slot index -1, with mayPlace passed as the selected flag.
        if (!TwinnedBodyDragonBoneService.tickExtraHandItem(player, hand, stack)) {
            stack.m_41666_(player.m_9236_(), player, -1, mayPlace(player, hand));
        }
        if (!ItemStack.m_41728_(before, stack)) {
            JjaPlayerStateApi.sync(player);
            TwinnedBodySyncService.syncExtraHandItems(player);
        }
    }
}
