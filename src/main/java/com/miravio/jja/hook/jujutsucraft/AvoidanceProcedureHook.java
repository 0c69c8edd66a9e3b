/*
 * Passes an avoidance move's targeted velocity through JjaPlayerMobilityApi, so the move uses the
 * solved endpoint velocity.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AvoidanceProcedureHook {
    private AvoidanceProcedureHook() {
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 value) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, value);
    }

}
