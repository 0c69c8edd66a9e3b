package com.miravio.jja.feature.player.physical;

/**
 * Stateless and not instantiable; each method forwards its argument unchanged to
 * PhysicalAbilityTuning.
 */
public final class JjaPlayerPhysicalApi {

    private JjaPlayerPhysicalApi() {
    }

    /**
     * Resolves the player-equivalent max health for a Strength amplifier.
     */
    public static double resolvePlayerEquivalentMaxHealthFromStrengthAmplifier(int strengthAmplifier) {
        return PhysicalAbilityTuning.resolvePlayerEquivalentMaxHealthFromStrengthAmplifier(strengthAmplifier);
    }

    /**
     * Resolves the player-equivalent max health for a Strength level.
     */
    public static double resolvePlayerEquivalentMaxHealthFromStrengthLevel(double strengthLevel) {
        return PhysicalAbilityTuning.resolvePlayerEquivalentMaxHealthFromStrengthLevel(strengthLevel);
    }
}
