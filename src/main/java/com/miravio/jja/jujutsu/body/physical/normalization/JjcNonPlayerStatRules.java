/*
 * Holds the pure decisions behind the normalization service, without reading game state:
 * eligibility, which max-health mode applies, the normalized value, the difficulty damage
 * override, and how current health follows a max-health change. NaN is the shared "no value"
 * marker, rejected by isValidMaxHealth both here and in the service.
 */
package com.miravio.jja.jujutsu.body.physical.normalization;

import com.miravio.jja.jujutsu.body.physical.PhysicalAbilityTuning;

final class JjcNonPlayerStatRules {
    /**
     * Used both for ORIGINAL_SCALED max health and as the JJC damage multiplier, so changing it
     * moves both.
     */
    private static final double MAX_HEALTH_SCALE = 0.30;
    private static final double JJC_DAMAGE_MULTIPLIER = MAX_HEALTH_SCALE;

    private JjcNonPlayerStatRules() {
    }

    static boolean isScalingEligible(boolean scalingEnabled, boolean techniqueEntity) {
        return scalingEnabled && !techniqueEntity;
    }

    /**
     * Checks run in order: an ineligible entity gets NONE, and an eligible one without body health
     * gets ORIGINAL_SCALED whatever its strength. With body health, a permanent effect gives
     * PLAYER_EQUIVALENT and anything else gives WAITING_FOR_STRENGTH.
     */
    static MaxHealthMode resolveMaxHealthMode(
            boolean scalingEnabled, boolean techniqueEntity,
            boolean bodyHealthActive, boolean permanentStrength) {
        if (!isScalingEligible(scalingEnabled, techniqueEntity)) {
            return MaxHealthMode.NONE;
        }
        if (!bodyHealthActive) {
            return MaxHealthMode.ORIGINAL_SCALED;
        }
        return permanentStrength
                ? MaxHealthMode.PLAYER_EQUIVALENT
                : MaxHealthMode.WAITING_FOR_STRENGTH;
    }

    /**
     * Example: an original of 200 in ORIGINAL_SCALED mode gives 60. The NaN returned for NONE and
     * WAITING_FOR_STRENGTH is rejected by apply.
     */
    static double resolveNormalizedMaxHealth(
            MaxHealthMode mode, double originalMaxHealth, int strengthAmplifier) {
        return switch (mode) {
            case ORIGINAL_SCALED -> originalMaxHealth * MAX_HEALTH_SCALE;
            case PLAYER_EQUIVALENT ->
                    PhysicalAbilityTuning.resolvePlayerEquivalentMaxHealthFromStrengthAmplifier(strengthAmplifier);
            case NONE, WAITING_FOR_STRENGTH -> Double.NaN;
        };
    }

    static boolean shouldApplyDifficultyScaling(boolean original, boolean scalingTarget) {
        return original || scalingTarget;
    }

    static double resolveDifficultyMultiplier(double original, boolean scalingTarget) {
        return scalingTarget ? JJC_DAMAGE_MULTIPLIER : original;
    }

    /**
     * When either maximum is not positive and finite, no fraction can be formed, so currentHealth
     * is only limited by currentMaxHealth. Otherwise the fraction is clamped to 0..1, so an
     * overhealed 120 of 100 maps to exactly the new maximum.
     */
    static float resolveHealthAfterMaxHealthChange(
            float currentHealth, double previousMaxHealth, double currentMaxHealth) {
        if (!isValidMaxHealth(previousMaxHealth) || !isValidMaxHealth(currentMaxHealth)) {
            return (float) Math.max(0.0D, Math.min(currentHealth, currentMaxHealth));
        }

        double healthRatio = Math.max(0.0D, Math.min(currentHealth / previousMaxHealth, 1.0D));
        return (float) (currentMaxHealth * healthRatio);
    }

    private static boolean isValidMaxHealth(double value) {
        return value > 0.0D && Double.isFinite(value);
    }

    /**
     * normalizeIfReady neither applies nor restores in WAITING_FOR_STRENGTH.
     */
    enum MaxHealthMode {
        NONE,
        WAITING_FOR_STRENGTH,
        ORIGINAL_SCALED,
        PLAYER_EQUIVALENT
    }
}
