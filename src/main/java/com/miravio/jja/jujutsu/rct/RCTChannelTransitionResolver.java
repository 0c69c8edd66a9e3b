package com.miravio.jja.jujutsu.rct;

/**
 * Pure transition rules of the RCT channels.
 */
public final class RCTChannelTransitionResolver {
    private RCTChannelTransitionResolver() {
    }

    /**
     * Self healing stops once healing is complete, unless a jackpot keeps it going.
     */
    public static boolean shouldStopSelfHealing(boolean hasJackpot, boolean selfHealComplete) {
        return selfHealComplete && !hasJackpot;
    }

    /**
     * Without the RCT effect the channel stays open only while there is still work (healing or
     * brain regeneration) and the active tick is allowed.
     */
    public static boolean canKeepRctChannelWithoutEffect(boolean selfHealComplete, boolean keepBrainRegeneration, boolean activeTickAllowed) {
        return activeTickAllowed && (!selfHealComplete || keepBrainRegeneration);
    }

    /**
     * A downed player cannot start RCT by hand; the revive flow owns the channel.
     */
    public static boolean shouldSuppressManualStart(boolean reviveWaiting) {
        return reviveWaiting;
    }
}
