/*
 * Replaces the velocity computed for a targeted lariat with the one
 * PlayerMovement.toSolvedEndpointVelocity derives from the entity and the original vector.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class LariatProcedureAdapter {
    private LariatProcedureAdapter() {
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
