/*
 * Converts a targeted flying velocity for the entity into the velocity that the player mobility
 * API solves for its endpoint, and returns that in place of the original.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class BulletSkeletonFlyingTickEventProcedureHook {
    private BulletSkeletonFlyingTickEventProcedureHook() {
    }

    public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
        return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
    }
}
