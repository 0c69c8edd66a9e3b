/*
 * Arithmetic for the soul system with no side effects: how much damage to record, how condition
 * amounts grow and shrink, and how much of max health the conditions block from healing. Most
 * inputs are clamped at zero from below, and no result is negative.
 */
package com.miravio.jja.jujutsu.soul;

final class SoulRecoveryBudget {
    private SoulRecoveryBudget() {
    }

    static double resolveRecordedDamage(
            double oldHealth,
            double currentHealth,
            boolean bodyDamageApplied,
            double partHealthLoss) {
        // Takes the larger of the direct health drop and the body-part loss instead of adding
        // them: old 20, current 16 and an applied part loss of 6 give max(4, 6) = 6.
        double directDamage = Math.max(oldHealth - currentHealth, 0.0);
        double bodyDamage = bodyDamageApplied ? Math.max(partHealthLoss, 0.0) : 0.0;
        return Math.max(directDamage, bodyDamage);
    }

    static double resolveSoulStateAfterRecord(double currentState, double damage, double maxHealth) {
        // Example: state 8, damage 5 and max 10 give min(13, 10) = 10.
        return Math.min(Math.max(currentState, 0.0) + Math.max(damage, 0.0), Math.max(maxHealth, 0.0));
    }

    static double consumeSoulState(double currentState, double healAmount) {
        return Math.max(Math.max(currentState, 0.0) - Math.max(healAmount, 0.0), 0.0);
    }

    static double resolveRecoverableHealthCeiling(double maxHealth, double blockedSoulState) {
        return Math.max(Math.max(maxHealth, 0.0) - Math.max(blockedSoulState, 0.0), 0.0);
    }

    static double resolveRecoverableHealAmount(
            double currentHealth,
            double maxHealth,
            double requested,
            double blockedSoulState) {
        double recoverableCeiling = resolveRecoverableHealthCeiling(maxHealth, blockedSoulState);
        // Allows healing only up to max minus blocked. With max 20, blocked 6, current 10 and
        // requested 8, the result is min(8, 14 - 10) = 4; a current health at or above 14 gives 0.
        return Math.max(Math.min(Math.max(requested, 0.0), recoverableCeiling - Math.max(currentHealth, 0.0)), 0.0);
    }

    static double resolveRctBlockedSoulState(
            double deformation,
            double injury,
            boolean healerObservesSoul) {
        // Deformation always blocks, but injury blocks only when the healer does not observe:
        // deformation 3 and injury 4 give 3 when observing and 7 otherwise.
        return Math.max(deformation, 0.0) + (healerObservesSoul ? 0.0 : Math.max(injury, 0.0));
    }

    static double resolveNonObservedBlockedSoulState(double deformation, double injury) {
        return Math.max(deformation, 0.0) + Math.max(injury, 0.0);
    }
}
