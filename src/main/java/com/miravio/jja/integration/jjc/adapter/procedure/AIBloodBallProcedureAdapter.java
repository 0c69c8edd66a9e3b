/*
 * Coordinates blood ball upkeep with the native blood ball AI through a per-thread marker.
 * prepareBloodBallMaintenance runs first and records the entity when the orb runtime reports the
 * tick as maintained. allowNativeBloodBallAi then consumes that marker, and position resolution is
 * delegated.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoBloodOrbRuntime;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class AIBloodBallProcedureAdapter {
    // Entity whose native blood ball AI is skipped for the current tick.
    private static final ThreadLocal<Entity> SUPPRESSED_NATIVE_AI = new ThreadLocal<>();

    private AIBloodBallProcedureAdapter() {}

    public static void prepareBloodBallMaintenance(LevelAccessor world, Entity entity) {
        if (ChosoBloodOrbRuntime.maintainBloodBallBeforeAi(world, entity)) {
            SUPPRESSED_NATIVE_AI.set(entity);
        } else {
            // Clearing on false stops a marker left by an earlier entity or tick from suppressing
            // this one.
            SUPPRESSED_NATIVE_AI.remove();
        }
    }

    public static boolean allowNativeBloodBallAi(Entity entity) {
        // The comparison is by identity, and the marker is cleared either way, so a second call
        // for the same entity returns true.
        boolean allowed = SUPPRESSED_NATIVE_AI.get() != entity;
        SUPPRESSED_NATIVE_AI.remove();
        return allowed;
    }

    public static Vec3 resolveBloodBallAiPosition(LevelAccessor world, Entity entity, double x, double y, double z) {
        return ChosoBloodOrbRuntime.resolveBloodBallAiPosition(world, entity, x, y, z);
    }
}
