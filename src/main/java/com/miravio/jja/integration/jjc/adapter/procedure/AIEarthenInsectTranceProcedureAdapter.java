/*
 * Adjusts the earthen insect trance procedure: targeted velocity goes through player movement, and
 * a keyed numeric value is intercepted so cooldown values become a fixed death blindness duration.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIEarthenInsectTranceProcedureAdapter {
    private static final String KEY_COOLDOWN_TICKS = "COOLDOWN_TICKS";
    private static final double DEATH_BLINDNESS_DURATION_TICKS = 60.0D;

    private AIEarthenInsectTranceProcedureAdapter() {}

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }

    public static double resolveDeathBlindnessDuration(String key, double value) {
        // Only the exact key COOLDOWN_TICKS is replaced, with 60 ticks. Any other key, including
        // null, returns the value unchanged.
        return KEY_COOLDOWN_TICKS.equals(key) ? DEATH_BLINDNESS_DURATION_TICKS : value;
    }
}
