/*
 * Passes step-block coordinates and velocity through PlayerMovement's safeCoordinate and
 * safeVelocity before use, and marks the entity's velocity as changed after movement is applied.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

@SuppressWarnings("unused")
public final class StepBlockProcedureAdapter {
    private StepBlockProcedureAdapter() {}

    /**
     * Each axis pairs the procedure's value with the entity's own matching accessor value, or with
     * 0D when the entity is null. For example, a null entity makes the call
     * safeCoordinate(vanilla, 0D).
     */
    public static double sanitizeX(Entity entity, double vanilla) {
        return PlayerMovement.safeCoordinate(vanilla, entity != null ? entity.m_20185_() : 0D);
    }

    public static double sanitizeY(Entity entity, double vanilla) {
        return PlayerMovement.safeCoordinate(vanilla, entity != null ? entity.m_20186_() : 0D);
    }

    public static double sanitizeZ(Entity entity, double vanilla) {
        return PlayerMovement.safeCoordinate(vanilla, entity != null ? entity.m_20189_() : 0D);
    }

    public static Vec3 sanitizeVelocity(Vec3 velocity) {
        return PlayerMovement.safeVelocity(velocity);
    }

    public static void afterMovementApplied(Entity entity) {
        PlayerMovement.markVelocityChanged(entity);
    }
}
