/*
 * Asks the grade helper for a recommended target tier and, when there is one, passes it to
 * awardUpTo for the player.
 */
package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.jujutsu.progression.grade.SorcererGradeTier;

import net.minecraft.server.level.ServerPlayer;

public final class SorcererGradeRecommendations {
    private SorcererGradeRecommendations() {
    }

    public static boolean applyNext(ServerPlayer player) {
        SorcererGradeTier target = SorcererGradeAdvancementHelper.resolveRecommendation2Target(player);
        // With no recommendation nothing is awarded and false is returned; otherwise the result is
        // true whatever awardUpTo changed.
        if (target == null) {
            return false;
        }
        SorcererGradeAdvancementHelper.awardUpTo(player, target);
        return true;
    }
}
