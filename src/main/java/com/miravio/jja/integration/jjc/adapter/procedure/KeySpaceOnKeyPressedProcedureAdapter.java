/*
 * Routes space key presses. Players go to PlayerFlight, JJC's double-jump condition is turned off
 * for players, and double jumps that happen are reported to DoubleJumpProgression.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.progression.mobility.DoubleJumpProgression;
import com.miravio.jja.player.mobility.PlayerFlight;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class KeySpaceOnKeyPressedProcedureAdapter {

    private KeySpaceOnKeyPressedProcedureAdapter() {
    }

    public static void onSpacePressed(Entity entity) {
        // Non-player entities and null do nothing on a space press.
        if (entity instanceof Player player) {
            PlayerFlight.onSpacePressed(player);
        }
    }

    public static boolean resolveJjcDoubleJumpCondition(Entity entity, boolean original) {
        // A null entity fails instanceof and is treated as a non-player, so its original value is
        // kept.
        return resolveJjcDoubleJumpCondition(original, entity instanceof Player);
    }

    public static void onJjcDoubleJump(Entity entity) {
        DoubleJumpProgression.observeDoubleJump(entity);
    }

    /**
     * Original true stays true for a non-player and becomes false for a player; original false
     * always stays false.
     */
    static boolean resolveJjcDoubleJumpCondition(boolean original, boolean player) {
        // Players never take JJC's native double jump path.
        return original && !player;
    }
}
