/*
 * Works out how many extra-hand items are still to clear after earlier matches, then hands the
 * clear or count to TwinnedBodyExtraHandInventoryService.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyExtraHandInventoryService;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class InventoryHook {
    private InventoryHook() {}

    public static int clearOrCountTwinnedBodyExtraHands(
            @Nullable Player player,
            Predicate<ItemStack> itemPredicate,
            int amount,
            int alreadyMatched
    ) {
        // Amount 0 means count only, with remaining 0; amount 5 with alreadyMatched 2 leaves 3,
        // while alreadyMatched 5 leaves 0 and returns early.
        boolean countOnly = amount == 0;
        int remaining = countOnly ? amount : amount - alreadyMatched;
        if (!countOnly && amount >= 0 && remaining <= 0) {
            return 0;
        }
        return TwinnedBodyExtraHandInventoryService.clearOrCountMatchingItems(player, itemPredicate, remaining, countOnly);
    }
}
