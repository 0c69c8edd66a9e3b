package com.miravio.jja.feature.jja.technique.family.hakari;

/**
 * Replaces the Hakari jackpot duration with a fixed 5020-tick window.
 */
public final class HakariJackpotDurationOverride {
    public static final int HAKARI_JACKPOT_DURATION_TICKS = 5020;

    private HakariJackpotDurationOverride() {}

    /**
     * Ignores the incoming duration, so every jackpot lasts 5020 ticks (251 seconds at 20 ticks
     * per second) whatever length was computed before.
     */
    public static int replaceHakariJackpotDuration(int originalDuration) {
        return HAKARI_JACKPOT_DURATION_TICKS;
    }
}
