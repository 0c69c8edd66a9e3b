/*
 * Thin facade that forwards each call unchanged. It passes set to
 * TwinnedBodyExtraHandInventoryService and both extra-right-arm helpers to
 * TwinnedBodyExtraHandCombatService. It adds no checks or state, so null handling is whatever
 * those delegates do.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Entry point for extra-hand item state and extra-right-hand combat helpers.
 */
public final class TwinnedBodyExtraHands {
    private TwinnedBodyExtraHands() {
    }

    public static void set(@Nullable Player player, TwinnedBodyExtraHand hand, ItemStack stack) {
        TwinnedBodyExtraHandInventoryService.set(player, hand, stack);
    }

    public static boolean canUseExtraRightAttackArm(@Nullable Entity echoedUser) {
        return TwinnedBodyExtraHandCombatService.canUseExtraRightAttackArm(echoedUser);
    }

    public static void runEchoWithExtraRightHand(@Nullable Entity echoedUser, Runnable action) {
        TwinnedBodyExtraHandCombatService.runEchoWithExtraRightHand(echoedUser, action);
    }
}
