/*
 * Package-private static bridge that gives client tooltip code the slot modifier header key and
 * component normalization of CuriosDisplayTextService, returning its results unchanged.
 */
package com.miravio.jja.integration.curios.adapter.client;

import com.miravio.jja.equipment.curios.CuriosDisplayTextService;

import net.minecraft.network.chat.Component;

final class CuriosTooltipContract {
    private CuriosTooltipContract() {
    }

    public static String resolveModifierHeaderKey(String slotTranslationKey) {
        return CuriosDisplayTextService.resolveModifierHeaderKey(slotTranslationKey);
    }

    public static Component normalize(Component value) {
        return CuriosDisplayTextService.normalizeComponent(value);
    }
}
