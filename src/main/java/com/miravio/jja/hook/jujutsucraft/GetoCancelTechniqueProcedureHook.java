/*
 * Watches commands run while Geto's technique is cancelled and notifies the technique API only
 * when the exact store-cursed-spirit data merge command is issued.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import net.minecraft.world.entity.Entity;

public final class GetoCancelTechniqueProcedureHook {

    /**
     * Compared with equals, so any change in spacing or tags stops the notification.
     */
    private static final String COMMAND_STORE_CURSED_SPIRIT =
        "data merge entity @s {Invulnerable:1b,PersistenceRequired:1b,NoAI:1b}";

    private GetoCancelTechniqueProcedureHook() {
    }

    public static void onGetoCursedSpiritStored(Entity owner, Entity target, String command) {
        if (COMMAND_STORE_CURSED_SPIRIT.equals(command)) {
            JjaTechniqueApi.onGetoCursedSpiritStored(owner, target);
        }
    }
}
