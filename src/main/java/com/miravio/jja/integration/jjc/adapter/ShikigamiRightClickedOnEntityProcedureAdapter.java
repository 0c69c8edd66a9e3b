/*
 * Suppresses shikigami self-kill only for the exact command text below, for a non-null entity.
 */
package com.miravio.jja.integration.jjc.adapter;

import net.minecraft.world.entity.Entity;

public final class ShikigamiRightClickedOnEntityProcedureAdapter {
    private static final String SELF_KILL_COMMAND = "kill @s";

    private ShikigamiRightClickedOnEntityProcedureAdapter() {
    }

    public static boolean shouldSuppressSelfKill(Entity entity, String command) {
        // The match is exact and case-sensitive, so any other command string returns false.
        if (entity == null || !SELF_KILL_COMMAND.equals(command)) {
            return false;
        }

        return ShikigamiReleaseAdapterSupport.shouldSuppressSelfKill(entity);
    }
}
