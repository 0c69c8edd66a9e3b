/*
 * Ignores the duration passed in and always returns the same fixed tick count of 5020 in its
 * place.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.hakari;

public final class HakariJackpotDurationOverride {

    public static final int HAKARI_JACKPOT_DURATION_TICKS = 5020;

    private HakariJackpotDurationOverride() {
    }

    public static int replaceHakariJackpotDuration(int originalDuration) {
        return HAKARI_JACKPOT_DURATION_TICKS;
    }
}
