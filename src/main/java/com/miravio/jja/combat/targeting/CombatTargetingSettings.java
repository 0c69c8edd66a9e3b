/*
 * Package-private pass-through that exposes CombatSettings.attackNonHostileEnabled() to the
 * targeting package.
 */
package com.miravio.jja.combat.targeting;

import com.miravio.jja.combat.config.CombatSettings;

final class CombatTargetingSettings {

    private CombatTargetingSettings() {
    }

    public static boolean attackNonHostileEnabled() {
        return CombatSettings.attackNonHostileEnabled();
    }
}
