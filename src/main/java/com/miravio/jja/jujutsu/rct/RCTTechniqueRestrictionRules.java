package com.miravio.jja.jujutsu.rct;

/**
 * Pure rules for who may use RCT output and brain regeneration.
 */
public final class RCTTechniqueRestrictionRules {
    private RCTTechniqueRestrictionRules() {
    }

    /**
     * Cursed spirits have no positive energy to output.
     */
    public static boolean canUseOutput(boolean cursedSpirit, boolean outputUnlocked, boolean outputEnabled, boolean channelActive) {
        return !cursedSpirit && outputUnlocked && outputEnabled;
    }

    public static boolean canApplyOutput(boolean cursedSpirit, boolean outputUnlocked, boolean outputEnabled, boolean channelActive) {
        return channelActive && canUseOutput(cursedSpirit, outputUnlocked, outputEnabled, channelActive);
    }

    /**
     * Needs brain damage to heal, the mastery and the toggle; cursed spirits regenerate freely.
     */
    public static boolean canUseBrainRegeneration(boolean cursedSpirit, boolean hasBrainDamage, boolean hasMastery, boolean enabled) {
        return hasBrainDamage && enabled && (cursedSpirit || hasMastery);
    }
}
