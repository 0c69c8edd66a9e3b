/*
 * Replaces a targeted velocity vector with what PlayerMovement.toSolvedEndpointVelocity returns
 * for the entity and the original vector; nothing is stored here.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TechniqueTamamonomae2ProcedureAdapter {
    private TechniqueTamamonomae2ProcedureAdapter() {
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
