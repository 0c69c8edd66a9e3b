/*
 * Player-chosen override applied on top of the computed shell vision mode: AUTO keeps that mode,
 * VISIBLE forces BLACK, HIDDEN forces TRANSPARENT.
 */
package com.miravio.jja.jujutsu.barrier.curtain;

public enum CurtainShellVisibilityOverride {
    AUTO,
    VISIBLE,
    HIDDEN;

    public CurtainShellVisionMode apply(CurtainShellVisionMode baseMode) {
        return switch (this) {
            case AUTO -> baseMode;
            case VISIBLE -> CurtainShellVisionMode.BLACK;
            case HIDDEN -> CurtainShellVisionMode.TRANSPARENT;
        };
    }

    /**
     * Flips what is currently shown, so a visible shell becomes HIDDEN; AUTO is never returned.
     */
    public static CurtainShellVisibilityOverride toggleFromEffectiveVisibility(boolean visible) {
        return visible ? HIDDEN : VISIBLE;
    }
}
