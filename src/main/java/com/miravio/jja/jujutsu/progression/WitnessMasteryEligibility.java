package com.miravio.jja.jujutsu.progression;

import com.miravio.jja.jujutsu.talent.JjaTalentService;

import net.minecraft.server.level.ServerPlayer;

/**
 * Mastery eligibility from sorcerer grade. Prodigy overrides the grade gate.
 */
public final class WitnessMasteryEligibility {

    private WitnessMasteryEligibility() {
    }

    /** Grade 1 or higher, or Prodigy. */
    public static boolean hasGradeOneOrProdigy(ServerPlayer player) {
        return hasGradeOneOrProdigy(SorcererGrades.highestRank(player), JjaTalentService.hasProdigy(player));
    }

    /** Special grade or higher, or Prodigy. */
    public static boolean hasSpecialGradeOrProdigy(ServerPlayer player) {
        return hasSpecialGradeOrProdigy(SorcererGrades.highestRank(player), JjaTalentService.hasProdigy(player));
    }

    /**
     * These overloads take plain values. A rank of -1 from SorcererGrades, meaning no tier, fails
     * both checks unless Prodigy holds.
     */
    static boolean hasGradeOneOrProdigy(int highestRank, boolean hasProdigy) {
        return highestRank >= 5 || hasProdigy;
    }

    static boolean hasSpecialGradeOrProdigy(int highestRank, boolean hasProdigy) {
        return highestRank >= 6 || hasProdigy;
    }
}
