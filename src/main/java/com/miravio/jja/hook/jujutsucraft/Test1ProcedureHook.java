/*
 * Watches commands a procedure runs and tells the technique API that a Geto cursed spirit was
 * stored when the store command appears.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class Test1ProcedureHook {
    private static final String COMMAND_STORE_CURSED_SPIRIT =
            "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}";

    private Test1ProcedureHook() {
    }

    public static void onGetoCursedSpiritStored(Entity source, Entity target, String command) {
        // Exact string match, so a command with different spacing or tag order is not recognized.
        if (COMMAND_STORE_CURSED_SPIRIT.equals(command)) {
            JjaTechniqueApi.onGetoCursedSpiritStored(source, target);
        }
    }
}
