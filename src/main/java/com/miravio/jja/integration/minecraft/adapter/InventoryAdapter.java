/*
 * Passes a clear-or-count request on to the twinned-body extra hands, sharing the caller's limit.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyExtraHandInventoryService;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class InventoryAdapter {
    private InventoryAdapter() {
    }

    public static int clearOrCountTwinnedBodyExtraHands(
            @Nullable Player player,
            Predicate<ItemStack> predicate,
            int maxCount,
            int alreadyMatchedCount
    ) {
        // A `maxCount` of 0 is a dry run that passes 0 unchanged. Otherwise the limit left after
        // `alreadyMatchedCount` is passed. Example: max 10 with 4 matched passes 6, and max 10
        // with 10 matched returns 0 without calling the service. A negative `maxCount` skips the
        // early return.
        boolean dryRun = maxCount == 0;
        int remaining = dryRun ? maxCount : maxCount - alreadyMatchedCount;
        if (!dryRun && maxCount >= 0 && remaining <= 0) {
            return 0;
        }
        return TwinnedBodyExtraHandInventoryService.clearOrCountMatchingItems(player, predicate, remaining, dryRun);
    }
}
