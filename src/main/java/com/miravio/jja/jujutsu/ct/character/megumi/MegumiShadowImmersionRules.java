package com.miravio.jja.jujutsu.ct.character.megumi;

final class MegumiShadowImmersionRules {
    private MegumiShadowImmersionRules() {
    }

    /**
     * The owner sinks into its own shadow by sneaking, and stays inside once its body already
     * overlaps that shadow.
     */
    static boolean shouldOwnerPassThroughShadow(boolean sneaking, boolean bodyInsideShadow) {
        return sneaking || bodyInsideShadow;
    }
}
