package com.miravio.jja.jujutsu.progression.fame;

import com.miravio.jja.jujutsu.progression.ProgressionSettings;

public final class FameFeatureConfig {
    private FameFeatureConfig() {
    }

    /**
     * JJC withholds fame under Sukuna's effect; with Sukuna fame enabled it is granted anyway.
     */
    public static boolean shouldBlockSukunaFame(boolean originalHasSukunaEffect) {
        return originalHasSukunaEffect && !ProgressionSettings.sukunaFameEnabled();
    }
}
