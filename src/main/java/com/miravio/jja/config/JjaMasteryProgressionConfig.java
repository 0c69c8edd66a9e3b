package com.miravio.jja.config;

/**
 * Converts raw usage counters into mastery growth units.
 */
public final class JjaMasteryProgressionConfig {

  /**
   * Divisor applied to raw usage counters.
   */
  private static final double USAGE_MASTERY_SCALE = 5.0D;

  /**
   * Prevents instantiation of this static configuration helper.
   */
  private JjaMasteryProgressionConfig() {
  }

  /**
   * Returns whether JJA usage mastery scaling is enabled, defaulting to true before the config is loaded.
   */
  public static boolean isUsageMasteryScalingEnabled() {
    // A Forge config value throws IllegalStateException when read before the common config is
    // loaded. Scaling then counts as enabled.
    try {
      return JjaCommonConfig.USAGE_MASTERY_SCALING.get();
    } catch (IllegalStateException ignored) {
      return true;
    }
  }

  /**
   * Converts a raw usage counter to mastery-growth units, treating negative values as zero.
   */
  public static double toEffectiveUsageMastery(double rawUsedNumber) {
    // Example: 12 raw uses give 12 / 5 = 2.4 units, and -3 gives 0. The result is never negative.
    return Math.max(0.0D, rawUsedNumber)/USAGE_MASTERY_SCALE;
  }

  /**
   * Converts physical usage progress to mastery-growth units.
   */
  public static double toEffectivePhysicalUsedNumber(double rawUsedNumber) {
    // Physical and technique usage share one scale, so changing USAGE_MASTERY_SCALE changes both.
    return toEffectiveUsageMastery(rawUsedNumber);
  }

  /**
   * Converts technique usage progress to mastery-growth units.
   */
  public static double toEffectiveTechniqueUsedNumber(double rawUsedNumber) {
    return toEffectiveUsageMastery(rawUsedNumber);
  }
}
