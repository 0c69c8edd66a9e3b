/*
 * Pure boolean rules that decide when a player-owned worker summon's recovery targeting is
 * restricted, with one rule for player targets and one for other targets.
 */
package com.miravio.jja.combat.targeting;

final class AttackTargetSelectionRestrictionRules {

    private AttackTargetSelectionRestrictionRules() {
    }

    public static boolean shouldRestrictRoundDeerRecoveryTarget(
            boolean playerOwnedWorkerSummon,
            boolean playerTarget,
            boolean registeredAttackTarget,
            boolean targetCursedSpirit) {
        // The != acts as exclusive or. For example, registered true and cursed false restricts,
        // while both true or both false does not.
        return playerOwnedWorkerSummon && playerTarget && (registeredAttackTarget != targetCursedSpirit);
    }

    public static boolean shouldRestrictOwnedSummonRecoveryEntityTarget(
            boolean playerOwnedWorkerSummon,
            boolean playerTarget,
            boolean targetHostileToOwner,
            boolean targetCursedSpirit) {
        // Restricted only for non-player targets where exactly one of cursed spirit and hostile to
        // owner holds.
        return playerOwnedWorkerSummon && !playerTarget && (targetCursedSpirit != targetHostileToOwner);
    }
}
