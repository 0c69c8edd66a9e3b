/*
 * Lets the blood projectile's flying tick replace its targeted velocity with the vector
 * PlayerMovement.toSolvedEndpointVelocity computes from the entity and the original velocity.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class BloodFlyingTickEventProcedureAdapter {
    private BloodFlyingTickEventProcedureAdapter() {}

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
