/*
 * Decides whether a player may unlock the anti-domain witness, and whether either technique slot
 * holds one fixed technique id. The overloads that take a player or variables gather grade, talent
 * and technique values, then pass them to overloads that take plain values and hold the rules.
 */
package com.miravio.jja.feature.jja.domain;

import com.miravio.jja.feature.jja.talent.JjaTalentApi;
import com.miravio.jja.feature.player.progression.grade.SorcererGradeAdvancementHelper;
import com.miravio.jja.feature.player.progression.grade.SorcererGradeTier;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.minecraft.server.level.ServerPlayer;

public final class AntiDomainWitnessEligibility {
    private static final int HIGURUMA_TECHNIQUE_ID = 27;

    private AntiDomainWitnessEligibility() {
    }

    public static boolean canUnlock(ServerPlayer player) {
        SorcererGradeTier grade = SorcererGradeAdvancementHelper.findHighestTier(player);
        // A null grade makes both rank flags false, so the result is false even with Prodigy.
        return canUnlock(
                grade != null && grade.rank() >= SorcererGradeTier.SPECIAL.rank(),
                JjaTalentApi.hasProdigy(player),
                grade != null && grade.rank() >= SorcererGradeTier.GRADE_1.rank());
    }

    public static boolean canUnlock(boolean hasSpecialGrade, boolean hasProdigy, boolean hasGrade1) {
        return hasSpecialGrade || (hasProdigy && hasGrade1);
    }

    public static boolean isCurrentHiguruma(@Nullable JujutsucraftModVariables.PlayerVariables variables) {
        return variables != null && isCurrentHiguruma(variables.PlayerCurseTechnique, variables.PlayerCurseTechnique2);
    }

    public static boolean isCurrentHiguruma(double playerCurseTechnique, double playerCurseTechnique2) {
        // Techniques are stored as doubles, so each slot is rounded before comparing; a match in
        // either slot is enough.
        return Math.round(playerCurseTechnique) == HIGURUMA_TECHNIQUE_ID
                || Math.round(playerCurseTechnique2) == HIGURUMA_TECHNIQUE_ID;
    }
}
