/*
 * Reacts to one exact command string: when it matches, the owner and target go to
 * SummonEnhancements.onGetoSpiritStored.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.summon.SummonEnhancements;

import net.minecraft.world.entity.Entity;

public final class Test1ProcedureAdapter {
    private static final String COMMAND_STORE_CURSED_SPIRIT = "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}";

    private Test1ProcedureAdapter() {
    }

    public static void onGetoCursedSpiritStored(Entity owner, Entity target, String command) {
        // Calling equals on the constant means a null command yields false rather than an
        // exception; any other text, even with extra spaces, is ignored.
        if (COMMAND_STORE_CURSED_SPIRIT.equals(command)) {
            SummonEnhancements.onGetoSpiritStored(owner, target);
        }
    }
}
