/*
 * Swaps a targeted velocity for the mobility API's solved endpoint velocity, computed from the
 * entity and the incoming velocity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TechniqueTamamonomae2ProcedureHook {
    private TechniqueTamamonomae2ProcedureHook() {
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 velocity) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, velocity);
    }
}
