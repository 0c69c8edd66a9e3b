/*
 * Decides whether a First Aid vital-part death of a cursed spirit should be cancelled.
 */
package com.miravio.jja.feature.player.health.firstaid;

public final class FirstAidCursedSpiritVitalDeathRules {
    private FirstAidCursedSpiritVitalDeathRules() {
    }

    static boolean shouldPreventFirstAidVitalDeath(
            boolean firstAidLoaded,
            boolean cursedSpirit,
            boolean vitalPartHealthZero,
            boolean administrativeOrVoidDeath) {
        // All four conditions must hold; any one failing lets the death proceed.
        return firstAidLoaded && cursedSpirit && vitalPartHealthZero && !administrativeOrVoidDeath;
    }
}
