/*
 * Passes the Kaichi AI's targeted velocity, with its entity, to
 * PlayerMovement.toSolvedEndpointVelocity and returns the solved vector.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIKaichiProcedureAdapter {
    private AIKaichiProcedureAdapter() {}

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
