/*
 * Decides whether a player may unlock anti-domain witness progression from their highest sorcerer
 * rank and the prodigy talent.
 */
package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.talent.JjaTalentService;

import net.minecraft.server.level.ServerPlayer;

public final class AntiDomainWitnessEligibility {
    private AntiDomainWitnessEligibility() {
    }

    public static boolean canUnlock(ServerPlayer player) {
        int highestRank = SorcererGrades.highestRank(player);
        // rank 6 = special grade, rank 5 = grade 1
        return canUnlock(
                highestRank >= 6,
                JjaTalentService.hasProdigy(player),
                highestRank >= 5);
    }

    /**
     * Special grade unlocks on its own, and grade 1 needs prodigy too. For example, rank 5 without
     * prodigy gives false, rank 5 with prodigy gives true, and rank 6 gives true either way.
     */
    public static boolean canUnlock(boolean hasSpecialGrade, boolean hasProdigy, boolean hasGrade1) {
        return hasSpecialGrade || (hasProdigy && hasGrade1);
    }
}
