/*
 * Exposes the two CE scaling toggles read from the common config.
 */
package com.miravio.jja.feature.jja.resource.ce;

import com.miravio.jja.config.JjaCommonConfig;

public final class CeScalingConfig {
    private CeScalingConfig() {
    }

    public static boolean isCeEfficiencyScalingEnabled() {
        return JjaCommonConfig.CE_EFFICIENCY_SCALING.get();
    }

    public static boolean isCePoolScalingEnabled() {
        return JjaCommonConfig.CE_POOL_SCALING.get();
    }
}
