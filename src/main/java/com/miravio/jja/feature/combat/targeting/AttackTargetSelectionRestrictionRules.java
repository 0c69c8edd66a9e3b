/*
 * Pure boolean rules that decide whether a player-owned worker summon is barred from a given
 * target. Each rule returns false, meaning no restriction, unless the summon is player-owned and
 * the target is a player (or, for the entity rules, is not a player). Only then does the rule
 * apply its own condition.
 */
package com.miravio.jja.feature.combat.targeting;

import com.miravio.jja.feature.jja.rct.RctOutputTargetPolicy;

public final class AttackTargetSelectionRestrictionRules {
    private AttackTargetSelectionRestrictionRules() {}

    public static boolean shouldRestrictPlayerTarget(boolean playerOwnedWorkerSummon,
                                                     boolean playerTarget,
                                                     boolean registeredAttackTarget) {
        return shouldRestrictPlayerTarget(
                playerOwnedWorkerSummon,
                playerTarget,
                registeredAttackTarget,
                false);
    }

    public static boolean shouldRestrictPlayerTarget(boolean playerOwnedWorkerSummon,
                                                     boolean playerTarget,
                                                     boolean registeredAttackTarget,
                                                     boolean invertRegisteredTargets) {
        if (!playerOwnedWorkerSummon || !playerTarget) {
            return false;
        }
        // By default unregistered players are restricted; with inversion the registered ones are,
        // e.g. registered true and invert true gives true.
        return invertRegisteredTargets ? registeredAttackTarget : !registeredAttackTarget;
    }

    public static boolean shouldRestrictRoundDeerRecoveryTarget(boolean playerOwnedWorkerSummon,
                                                                boolean playerTarget,
                                                                boolean registeredAttackTarget,
                                                                boolean targetCursedSpirit) {
        if (!playerOwnedWorkerSummon || !playerTarget) {
            return false;
        }
        // Player targets stay allowed only where RctOutputTargetPolicy.shouldTargetPlayer accepts
        // the registered and cursed-spirit flags.
        return !RctOutputTargetPolicy.shouldTargetPlayer(registeredAttackTarget, targetCursedSpirit);
    }

    public static boolean shouldRestrictOwnedSummonEntityTarget(boolean playerOwnedWorkerSummon,
                                                                boolean playerTarget,
                                                                boolean targetHostileToOwner) {
        if (!playerOwnedWorkerSummon || playerTarget) {
            return false;
        }
        // Non-player targets are restricted unless they are hostile to the owner.
        return !targetHostileToOwner;
    }

    public static boolean shouldRestrictOwnedSummonRecoveryEntityTarget(boolean playerOwnedWorkerSummon,
                                                                         boolean playerTarget,
                                                                         boolean targetHostileToOwner,
                                                                         boolean targetCursedSpirit) {
        if (!playerOwnedWorkerSummon || playerTarget) {
            return false;
        }
        // Restricted when exactly one of the two flags holds: a hostile cursed spirit or a
        // non-hostile non-spirit is allowed, while a non-hostile cursed spirit is restricted.
        return targetCursedSpirit != targetHostileToOwner;
    }
}
