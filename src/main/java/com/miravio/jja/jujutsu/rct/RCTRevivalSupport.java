/*
 * Gives revival code outside the package a small set of player operations. Each is a one-line
 * delegation to package-level RCT helpers: stopping automatic RCT, clearing the manual press flag,
 * checking full healing, and reading or awarding the two comprehension advancements.
 */
package com.miravio.jja.jujutsu.rct;

import net.minecraft.server.level.ServerPlayer;

public final class RCTRevivalSupport {
    private RCTRevivalSupport() {}

    public static void stopAutomatic(ServerPlayer player) {
        RCTAutoService.stopAutoRct(player, true);
    }

    public static void suppressManualInput(ServerPlayer player) {
        // Sets the press flag to false rather than toggling it, so repeated calls leave the same
        // state.
        RCTRuntimeStateAccess.setManualPressActive(player, false);
    }

    public static boolean isFullyHealed(ServerPlayer player) {
        return RCTHealGate.isRctFullyHealed(player);
    }

    public static boolean hasInitialComprehension(ServerPlayer player) {
        return RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_1_ID);
    }

    public static boolean hasAdvancedComprehension(ServerPlayer player) {
        return RCTAdvancementHelper.hasAdvancement(player, RCTAdvancementHelper.RCT_2_ID);
    }

    public static void awardInitialComprehension(ServerPlayer player) {
        RCTAdvancementHelper.award(player, RCTAdvancementHelper.RCT_1_ID);
    }
}
