/*
 * Returns three duration settings by reading the common config values on each call, so callers
 * always see the current setting.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.config.JjaCommonConfig;

public final class DomainExpansionDurationConfig {

  private DomainExpansionDurationConfig() {}

  public static int getDomainExpansionDuration() {
    return JjaCommonConfig.DOMAIN_EXPANSION_DURATION.get();
  }

  public static int getUnstableDuration() {
    return JjaCommonConfig.UNSTABLE_DURATION.get();
  }

  public static int getDomainFatigueDuration() {
    return JjaCommonConfig.DOMAIN_FATIGUE_DURATION.get();
  }
}
