/*
 * Swaps the host's targeted velocity for this entity for the endpoint-solved velocity returned by
 * the player mobility API.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIRyuProcedureHook {
   private AIRyuProcedureHook() {
   }

   public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
      return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
   }
}
