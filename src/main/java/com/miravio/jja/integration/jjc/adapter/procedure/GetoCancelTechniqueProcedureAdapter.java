/*
 * Watches the commands run by the Geto cancel procedure and tells SummonEnhancements when a cursed
 * spirit is stored.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import net.minecraft.world.entity.Entity;

public final class GetoCancelTechniqueProcedureAdapter {
    private static final String COMMAND_STORE_CURSED_SPIRIT =
            "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}";

    private GetoCancelTechniqueProcedureAdapter() {
    }

    /**
     * Only an exact match of the stored-spirit command string triggers the hook. Any other text, a
     * null command or one that differs only in spacing is ignored.
     */
    public static void onGetoCursedSpiritStored(Entity owner, Entity target, String command) {
        if (COMMAND_STORE_CURSED_SPIRIT.equals(command)) {
            SummonEnhancements.onGetoSpiritStored(owner, target);
        }
    }
}
