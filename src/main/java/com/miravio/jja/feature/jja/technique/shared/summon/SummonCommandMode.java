/*
 * Two command modes for a summon, each pairing a numeric id with a translation key, with toggling
 * between them and lookup by id.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import net.minecraft.network.chat.Component;

public enum SummonCommandMode {
    NORMAL(0, "options.difficulty.normal"),
    FOLLOW(1, "screen.jja.technique_menu.command.follow");

    private final int id;
    private final String translationKey;

    SummonCommandMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int id() {
        return this.id;
    }

    public Component displayName() {
        return Component.m_237115_(this.translationKey);
    }

    public SummonCommandMode opposite() {
        // Any mode other than FOLLOW maps to FOLLOW, so repeated calls alternate between the two.
        return this == FOLLOW ? NORMAL : FOLLOW;
    }

    public static SummonCommandMode fromId(int id) {
        for (SummonCommandMode mode : values()) {
            if (mode.id == id) {
                return mode;
            }
        }
        // Unknown ids, such as 5, fall back to NORMAL instead of returning null.
        return NORMAL;
    }
}
