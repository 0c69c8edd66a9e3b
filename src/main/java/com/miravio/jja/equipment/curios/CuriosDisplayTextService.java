package com.miravio.jja.equipment.curios;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

/**
 * Tooltip text for managed armor in Curios slots: the attribute header reads like the vanilla
 * armor one ("When on Head:") instead of the Curios slot one.
 */
public final class CuriosDisplayTextService {
    private static final String CURIOS_MODIFIERS_PREFIX = "curios.modifiers.";

    private CuriosDisplayTextService() {
    }

    public static String resolveModifierHeaderKey(@Nullable String slotTranslationKey) {
        if (slotTranslationKey == null || !slotTranslationKey.startsWith(CURIOS_MODIFIERS_PREFIX)) {
            return slotTranslationKey;
        }
        CuriosLogicalSlot logicalSlot = CuriosLogicalSlot.fromCuriosIdentifier(
                slotTranslationKey.substring(CURIOS_MODIFIERS_PREFIX.length()));
        return logicalSlot == null
                ? slotTranslationKey
                : "item.modifiers." + logicalSlot.equipmentSlot().m_20751_();
    }

    /**
     * A missing component reads as empty text.
     */
    public static Component normalizeComponent(@Nullable Component value) {
        return value == null ? Component.m_237119_() : value;
    }
}
