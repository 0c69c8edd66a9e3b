/*
 * Defines two control modes with fixed numeric ids used in stored data, each with a translation
 * key for its label.
 */
package com.miravio.jja.jujutsu.ct.summon;

import net.minecraft.network.chat.Component;

public enum SummonControlMode {
    DEFAULT(0, "options.difficulty.normal"),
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

    /**
     * Builds a translatable component from the key, so the text is resolved where the component is
     * shown.
     */
    public Component displayName() {
        return Component.m_237115_(this.translationKey);
    }

    /**
     * With only two modes, this switches between them.
     */
    public SummonControlMode opposite() {
        return this == FOLLOW ? DEFAULT : FOLLOW;
    }

    /**
     * Linear lookup by id; any id other than 0 or 1, such as 5 or -1, falls back to DEFAULT.
     */
    public static SummonControlMode fromId(int id) {
        for (SummonControlMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        return DEFAULT;
    }
}
