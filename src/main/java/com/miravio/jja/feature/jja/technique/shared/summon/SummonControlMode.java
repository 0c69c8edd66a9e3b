/*
 * Two control modes for summons, each with a numeric id and a translation key for its display
 * name. fromId maps a stored id back to a mode, and opposite toggles between the two.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import net.minecraft.network.chat.Component;

public enum SummonControlMode {
    NORMAL(0, "options.difficulty.normal"),
    FOLLOW(1, "screen.jja.technique_management.shikigami_control.follow");

    private final int id;
    private final String translationKey;

    SummonControlMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int id() {
        return this.id;
    }

    public Component displayName() {
        return Component.m_237115_(this.translationKey);
    }

    public SummonControlMode opposite() {
        return this == FOLLOW ? NORMAL : FOLLOW;
    }

    /**
     * Any id other than 0 or 1 gives NORMAL, so an unknown stored value falls back to the default
     * mode.
     */
    public static SummonControlMode fromId(int id) {
        for (SummonControlMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return NORMAL;
    }
}
