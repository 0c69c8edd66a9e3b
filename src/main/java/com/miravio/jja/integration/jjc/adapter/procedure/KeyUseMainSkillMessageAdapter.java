/*
 * Records the pressed registered technique slot for a main-skill key press and sets or clears the
 * selection context; a separate hook clears the slot again.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.slots.RegisteredCursedTechniqueSlots;
import com.miravio.jja.jujutsu.ct.slots.RegisteredTechniqueInput;

import net.minecraft.world.entity.player.Player;

public final class KeyUseMainSkillMessageAdapter {

    private KeyUseMainSkillMessageAdapter() {
    }

    public static void preparePress(Player player, int pressedSlot) {
        // When setPressedSlot returns false, no selection context is touched.
        if (!RegisteredTechniqueInput.setPressedSlot(player, pressedSlot)) {
            return;
        }
        // Slot 0 clears the active selection context; any other slot, such as 3, activates that
        // slot's registered context.
        if (pressedSlot != 0) {
            RegisteredCursedTechniqueSlots.activateRegisteredSlotContext(player, pressedSlot);
        } else {
            RegisteredCursedTechniqueSlots.clearActiveSelectionContext(player);
        }
    }

    public static void clearPressedSlot(Player player) {
        RegisteredTechniqueInput.clearPressedSlot(player);
    }
}
