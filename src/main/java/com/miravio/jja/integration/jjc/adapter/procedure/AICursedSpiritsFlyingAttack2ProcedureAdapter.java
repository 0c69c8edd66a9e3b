/*
 * Routes the second flying attack's targeted velocity through
 * PlayerMovement.toSolvedEndpointVelocity, passing the entity and the native vector and returning
 * the solved result.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AICursedSpiritsFlyingAttack2ProcedureAdapter {
    private AICursedSpiritsFlyingAttack2ProcedureAdapter() {}

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return PlayerMovement.toSolvedEndpointVelocity(entity, original);
    }
}
