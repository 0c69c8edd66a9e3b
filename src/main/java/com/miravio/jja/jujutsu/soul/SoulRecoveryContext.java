package com.miravio.jja.jujutsu.soul;

/**
 * Describes where a heal comes from and, for self RCT, whether the healer observes the soul.
 * SoulRecoveryCoordinator switches on the type to decide both the heal cap and which conditions a
 * heal repairs. Every factory except selfRct returns a shared instance with healerObservesSoul
 * false, while selfRct builds a new record on each call.
 */
public record SoulRecoveryContext(Type type, boolean healerObservesSoul) {
    private static final SoulRecoveryContext GENERIC = new SoulRecoveryContext(Type.GENERIC, false);
    private static final SoulRecoveryContext NATURAL_HUNGER = new SoulRecoveryContext(Type.NATURAL_HUNGER, false);
    private static final SoulRecoveryContext COMEDIAN = new SoulRecoveryContext(Type.COMEDIAN, false);
    private static final SoulRecoveryContext MAHITO_SELF_IDLE_TRANSFIGURATION =
            new SoulRecoveryContext(Type.MAHITO_SELF_IDLE_TRANSFIGURATION, false);
    private static final SoulRecoveryContext MAHORAGA = new SoulRecoveryContext(Type.MAHORAGA, false);

    public static SoulRecoveryContext generic() {
        return GENERIC;
    }

    public static SoulRecoveryContext naturalHunger() {
        return NATURAL_HUNGER;
    }

    public static SoulRecoveryContext selfRct(boolean healerObservesSoul) {
        return new SoulRecoveryContext(Type.RCT_SELF, healerObservesSoul);
    }

    public static SoulRecoveryContext comedian() {
        return COMEDIAN;
    }

    public static SoulRecoveryContext mahitoSelfIdleTransfiguration() {
        return MAHITO_SELF_IDLE_TRANSFIGURATION;
    }

    public static SoulRecoveryContext mahoraga() {
        return MAHORAGA;
    }

    /**
     * Record equality compares type and the flag, so two separate selfRct(true) results are equal.
     */
    public enum Type {
        NATURAL_HUNGER,
        RCT_SELF,
        COMEDIAN,
        MAHITO_SELF_IDLE_TRANSFIGURATION,
        MAHORAGA,
        GENERIC
    }
}
