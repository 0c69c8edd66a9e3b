package com.miravio.jja.jujutsu.ce.blackflash;

import com.miravio.jja.jujutsu.ce.BlackFlashChanceContext;
import com.miravio.jja.jujutsu.ce.CEScalingRules;

import net.minecraft.world.entity.Entity;

/**
 * Pure Black Flash chance rules.
 *
 * <p>Concentration is added as an independent boost, while the control
 * multiplier is applied before concentration is added.
 */
public final class BlackFlashChanceRules {
  /** Chance added per skill or concentration unit. */
  private static final double PROBABILITY_PER_UNIT = 0.001D;
  static final double MAX_CONTROL_MULTIPLIER = 2.0D;

  private BlackFlashChanceRules() {}

  /** Scales a crit's total roll count by the entity's control multiplier. */
  public static double resolveRollCount(Entity entity, double originalRollCount) {
    // The multiplier is recomputed from the entity's current context on every call, and the roll
    // count is scaled without any cap.
    double controlMultiplier = resolveControlMultiplier(BlackFlashChanceContext.isEffectiveSukuna(entity),
        BlackFlashChanceContext.techniqueUseProgress(entity), BlackFlashChanceContext.upgradeDifficulty(entity));
    return originalRollCount * controlMultiplier;
  }

  /**
   * Resolves a Black Flash probability with a hard upper bound of one hundred
   * percent.
   */
  public static double resolveProbability(
      double skillUnits,
      double controlMultiplier,
      boolean blunt,
      boolean slash,
      double concentrationUnits
  ) {
    // Slash swings cannot produce Black Flash.
    if (slash) return 0.0D;
    double sanitizedSkillUnits = sanitizeUnits(skillUnits);
    double sanitizedConcentrationUnits = sanitizeUnits(concentrationUnits);
    // A non-finite multiplier falls back to 1.0 (no scaling) rather than 0, unlike non-finite
    // units, which become 0.
    double sanitizedControlMultiplier =
        Double.isFinite(controlMultiplier) ? Math.max(0.0D, controlMultiplier) : 1.0D;
    // Only the skill units are scaled and halved for blunt hits; concentration is
    // added afterwards unchanged.
    double effectiveSkillUnits =
        sanitizedSkillUnits * sanitizedControlMultiplier;
    if (blunt) {
      effectiveSkillUnits *= 0.5D;
    }
    // Example: 400 skill units at multiplier 1.5 on a blunt hit plus 100 concentration gives (400
    // * 1.5 * 0.5 + 100) * 0.001 = 0.4. The result is capped at 1.0 once the combined units reach
    // 1000.
    return Math.min(1.0D, (effectiveSkillUnits + sanitizedConcentrationUnits) * PROBABILITY_PER_UNIT);
  }

  private static double sanitizeUnits(double units) {
    // Negative values clamp to 0, and NaN and infinities also become 0.
    return Double.isFinite(units) ? Math.max(0.0D, units) : 0.0D;
  }

  /** Resolves the control multiplier before the separate concentration boost. */
  public static double resolveControlMultiplier(
      boolean hasSukunaEffect, double playerTechniqueUsedNumber, int jujutsuUpgradeDifficulty) {
    // The Sukuna effect pins the multiplier at 2.0. Otherwise it starts at 1.0 and grows with the
    // base technique efficiency progress.
    return hasSukunaEffect
        ? MAX_CONTROL_MULTIPLIER
        : 1.0D + CEScalingRules.resolveBaseTechniqueEfficiencyProgress(
            playerTechniqueUsedNumber, jujutsuUpgradeDifficulty);
  }
}
