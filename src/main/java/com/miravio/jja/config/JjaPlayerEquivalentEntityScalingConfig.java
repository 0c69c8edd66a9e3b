/*
 * Reports whether player-equivalent entity scaling is on, read from the common config and
 * defaulting to off.
 */
package com.miravio.jja.config;

public final class JjaPlayerEquivalentEntityScalingConfig {
  private JjaPlayerEquivalentEntityScalingConfig() {
  }

  public static boolean isEnabled() {
    try {
      return JjaCommonConfig.PLAYER_EQUIVALENT_ENTITY_SCALING.get();
    } catch (IllegalStateException ignored) {
      // Reading a Forge config value before it loads throws IllegalStateException, so scaling
      // stays off until then.
      return false;
    }
  }
}
