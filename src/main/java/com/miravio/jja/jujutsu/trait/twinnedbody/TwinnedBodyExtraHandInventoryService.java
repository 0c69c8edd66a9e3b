package com.miravio.jja.jujutsu.trait.twinnedbody;

import com.miravio.jja.player.state.PlayerStates;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.items.ItemHandlerHelper;

/**
 * Mutates extra-hand item state (right and left).
 *
 * <p>Side effects: {@link #dropOnDeath(ServerPlayer)} and
 * {@link #returnAllToInventory(Player)} mutate both extra
 * slots, then call {@code PlayerStates.sync}.
 */
public final class TwinnedBodyExtraHandInventoryService {

    private TwinnedBodyExtraHandInventoryService() {
    }

    /**
     * Returns a stack for a hand, or {@link ItemStack#f_41583_} when state is unavailable.
     */
    public static ItemStack get(@Nullable Player player, TwinnedBodyExtraHand hand) {
        // A null player or missing state reads as empty and never throws.
        PlayerTwinnedBodyInventoryState state = TwinnedBodyStateRepository.get(player);
        return state == null ? ItemStack.f_41583_ : state.get(hand);
    }

    /**
     * Writes a stack for a hand and syncs server slot contents when applicable.
     */
    public static void set(@Nullable Player player, TwinnedBodyExtraHand hand, ItemStack stack) {
        PlayerTwinnedBodyInventoryState state = TwinnedBodyStateRepository.get(player);
        // With no state, writes are dropped and no sync happens.
        if (state == null) {
            return;
        }
        state.set(hand, stack);
        // A client-side write only updates local state. A server write also pushes player state
        // and the extra-hand mirror.
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerStates.sync(serverPlayer);
            TwinnedBodySyncService.syncExtraHandItems(serverPlayer);
        }
    }

    /**
     * Returns {@code true} when the extra slot should be shown.
     */
    public static boolean isSlotVisible(@Nullable Player player, TwinnedBodyExtraHand hand) {
        return TwinnedBodyExtraHandSlotVisibility.isVisible(player, hand);
    }

    /**
     * Returns {@code true} when placement is permitted for an extra slot.
     */
    public static boolean mayPlace(@Nullable Player player, TwinnedBodyExtraHand hand) {
        return TwinnedBodyExtraHandSlotVisibility.mayPlace(player, hand);
    }

    /**
     * Returns {@code true} when a usable extra hand holds a stack matching the predicate.
     */
    public static boolean hasUsableExtraHandMatching(@Nullable Player player, Predicate<ItemStack> predicate) {
        // A null player or predicate counts as no match.
        if (player == null || predicate == null) {
            return false;
        }
        // RIGHT is tested first, and LEFT is skipped once RIGHT matches.
        return matchesUsableExtraHand(player, TwinnedBodyExtraHand.RIGHT, predicate)
                || matchesUsableExtraHand(player, TwinnedBodyExtraHand.LEFT, predicate);
    }

    /**
     * Counts or clears matching extra-hand stacks.
     *
     * @param count removal amount; negative removes all matching stacks.
     */
    public static int clearOrCountMatchingItems(@Nullable Player player, Predicate<ItemStack> predicate, int count, boolean simulate) {
        if (player == null || predicate == null) {
            return 0;
        }
        // Each hand receives whatever is left of count. Example: count 5 with RIGHT removing 3
        // gives LEFT 2. A negative count stays negative (-1 - 3 = -4), so both hands remove
        // everything.
        int clearedOrCounted = 0;
        clearedOrCounted += clearOrCountMatchingItem(player, TwinnedBodyExtraHand.RIGHT, predicate, count - clearedOrCounted, simulate);
        clearedOrCounted += clearOrCountMatchingItem(player, TwinnedBodyExtraHand.LEFT, predicate, count - clearedOrCounted, simulate);
        return clearedOrCounted;
    }

    /**
     * Ticks both stored extra-hand stacks as if held in inventory slot {@code -1}.
     *
     * <p>Dragon-bone stacks are ticked by {@link TwinnedBodyDragonBoneService} instead
     * when it handles them.
     */
    public static void tickExtraHandItems(ServerPlayer player) {
        if (player == null) {
            return;
        }
        tickExtraHandItem(player, TwinnedBodyExtraHand.RIGHT);
        tickExtraHandItem(player, TwinnedBodyExtraHand.LEFT);
    }

    /**
     * Drops both extra-hand stacks owned by a player and clears their state entries.
     *
     * <p>When {@code keepInventory} is enabled, both slots are preserved.
     * <p>Side effects: uses {@code Containers#m_18992_} to spawn item entities in-world,
     * clears the stored stacks, then syncs server state and client mirrors.
     */
    public static void dropOnDeath(ServerPlayer player) {
        // The keepInventory check comes before the state lookup, so nothing is dropped, cleared or
        // synced then.
        if (player == null || player.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) {
            return;
        }
        PlayerTwinnedBodyInventoryState state = TwinnedBodyStateRepository.get(player);
        if (state == null) {
            return;
        }
        // Both hands are cleared before a single sync.
        dropAndClear(player, state, TwinnedBodyExtraHand.RIGHT);
        dropAndClear(player, state, TwinnedBodyExtraHand.LEFT);
        PlayerStates.sync(player);
        TwinnedBodySyncService.syncExtraHandItems(player);
    }

    /**
     * Returns both extra-hand stacks to the player inventory, then clears slot entries.
     *
     * <p>Side effects: mutates both extra-hand entries,
     * then syncs player state and client mirrors.
     */
    public static void returnAllToInventory(@Nullable Player player) {
        if (player == null) {
            return;
        }
        PlayerTwinnedBodyInventoryState state = TwinnedBodyStateRepository.get(player);
        if (state == null) {
            return;
        }
        returnToInventory(player, state, TwinnedBodyExtraHand.RIGHT);
        returnToInventory(player, state, TwinnedBodyExtraHand.LEFT);
        if (player instanceof ServerPlayer serverPlayer) {
            PlayerStates.sync(serverPlayer);
            TwinnedBodySyncService.syncExtraHandItems(serverPlayer);
        }
    }

    private static void dropAndClear(ServerPlayer player, PlayerTwinnedBodyInventoryState state, TwinnedBodyExtraHand hand) {
        ItemStack stack = state.get(hand);
        if (stack.m_41619_()) {
            return;
        }
        // An empty slot returns early, so it never spawns a drop and is never rewritten.
        Containers.m_18992_(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), stack.m_41777_());
        state.set(hand, ItemStack.f_41583_);
    }

    private static void returnToInventory(Player player, PlayerTwinnedBodyInventoryState state, TwinnedBodyExtraHand hand) {
        ItemStack stack = state.get(hand);
        if (stack.m_41619_()) {
            return;
        }
        // giveItemToPlayer drops whatever does not fit at the player, so a full inventory loses
        // nothing.
        ItemHandlerHelper.giveItemToPlayer(player, stack.m_41777_());
        state.set(hand, ItemStack.f_41583_);
    }

    private static boolean matchesUsableExtraHand(Player player, TwinnedBodyExtraHand hand, Predicate<ItemStack> predicate) {
        // The usability gate runs first, so the predicate never sees the stack of an unusable
        // hand.
        return TwinnedBodyExtraHandCombatService.canUseExtraHand(player, hand)
                && predicate.test(get(player, hand));
    }

    private static int clearOrCountMatchingItem(Player player, TwinnedBodyExtraHand hand, Predicate<ItemStack> predicate, int count, boolean simulate) {
        ItemStack stack = get(player, hand);
        // Empty or non-matching stacks add 0 in both modes.
        if (stack.m_41619_() || !predicate.test(stack)) {
            return 0;
        }
        // Simulation reports the whole stack size whatever count is, and never writes.
        if (simulate) {
            return stack.m_41613_();
        }
        // A count of 0 removes nothing, even from a matching stack.
        if (count == 0) {
            return 0;
        }
        // Example with a stack of 4: count 10 removes 4, count 2 removes 2, count -1 removes all
        // 4.
        int removed = count < 0 ? stack.m_41613_() : Math.min(count, stack.m_41613_());
        if (removed <= 0) {
            return 0;
        }
        // The change is made on updated and written back through set, which also syncs on the
        // server.
        ItemStack updated = stack.m_41777_();
        updated.m_41774_(removed);
        set(player, hand, updated);
        return removed;
    }

    private static void tickExtraHandItem(ServerPlayer player, TwinnedBodyExtraHand hand) {
        ItemStack stack = get(player, hand);
        if (stack.m_41619_()) {
            return;
        }
        // Snapshot for change detection after the tick.
        ItemStack before = stack.m_41777_();
        // A true result means TwinnedBodyDragonBoneService handled the tick, and the generic
        // m_41666_ tick is skipped.
        if (!TwinnedBodyDragonBoneService.tickExtraHandItem(player, hand, stack)) {
            stack.m_41666_(player.m_9236_(), player, -1, mayPlace(player, hand));
        }
        // Syncs only when the tick changed the stack, not on every tick.
        if (!ItemStack.m_41728_(before, stack)) {
            PlayerStates.sync(player);
            TwinnedBodySyncService.syncExtraHandItems(player);
        }
    }
}
