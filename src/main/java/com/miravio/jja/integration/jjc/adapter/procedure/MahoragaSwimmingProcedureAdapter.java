/*
 * Routes the swimming procedure's velocity through PlayerMovement.safeVelocity and its stored
 * movement values, keyed by name, through sanitizeAttackJumpStoredValue.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.phys.Vec3;

public final class MahoragaSwimmingProcedureAdapter {
    private MahoragaSwimmingProcedureAdapter() {
    }

    public static Vec3 sanitizeVelocity(Vec3 velocity) {
        return PlayerMovement.safeVelocity(velocity);
    }

    public static double sanitizeStoredMovementValue(String key, double value) {
        return PlayerMovement.sanitizeAttackJumpStoredValue(key, value);
    }
}
