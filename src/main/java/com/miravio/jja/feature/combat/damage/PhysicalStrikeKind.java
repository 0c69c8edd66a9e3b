/*
 * Maps an animation name to a strike kind by case-insensitive prefix, suffix and infix tests.
 */
package com.miravio.jja.feature.combat.damage;

import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Physical strike classification derived from the physical-attack animation name.
 */
public enum PhysicalStrikeKind {
    UNKNOWN,
    PUNCH,
    KICK;

    public static PhysicalStrikeKind fromAnimationName(@Nullable String animationName) {
        if (animationName == null || animationName.isBlank()) {
            return UNKNOWN;
        }
        String normalized = animationName.toLowerCase(Locale.ROOT);
        // Kick is tested first, so "Combo_Kick" lowercases to "combo_kick", ends with "_kick", and
        // yields KICK rather than PUNCH. Null or blank gives UNKNOWN.
        if (normalized.startsWith("kick_") || normalized.endsWith("_kick") || normalized.contains("_kick_")) {
            return KICK;
        }
        if (normalized.startsWith("punch_") || normalized.startsWith("combo")) {
            return PUNCH;
        }
        return UNKNOWN;
    }
}
