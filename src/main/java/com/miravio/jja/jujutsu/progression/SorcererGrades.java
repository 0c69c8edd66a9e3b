/*
 * Turns a player's highest sorcerer grade tier into its numeric rank, with -1 when the helper
 * finds no tier, so callers can compare ranks against plain integer thresholds.
 */
package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;

import net.minecraft.server.level.ServerPlayer;

final class SorcererGrades {
    private SorcererGrades() {
    }

    public static int highestRank(ServerPlayer player) {
        SorcererGradeTier tier = SorcererGradeAdvancementHelper.findHighestTier(player);
        return tier == null ? -1 : tier.rank();
    }
}
