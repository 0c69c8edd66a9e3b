package com.miravio.jja.combat.targeting;

/**
 * Target-management action decisions for AttackTarget.
 */
public final class AttackTargetActionRules {

    private AttackTargetActionRules() {
    }

    /**
     * Prayer Song weakness is allowed on targets that are neither players nor player-owned,
     * and on registered targets.
     */
    public static boolean shouldAllowPrayerSongWeakness(boolean playerOrPlayerOwnedTarget, boolean registeredTarget) {
        // Registration overrides the player check: a registered player target gives true, and an
        // unregistered player-owned one gives false.
        return !playerOrPlayerOwnedTarget || registeredTarget;
    }

    /**
     * Mahoraga Wheel breaks only active domains of registered targets.
     */
    public static boolean shouldBreakMahoragaDomain(boolean mahoragaUser, boolean targetRegistered, boolean targetHasActiveDomain) {
        return mahoragaUser && targetRegistered && targetHasActiveDomain;
    }
}
