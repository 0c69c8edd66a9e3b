/*
 * Routes the avoidance procedure's targeted velocity through
 * PlayerMovement.toSolvedEndpointVelocity for the source entity, with no availability check.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AvoidanceProcedureAdapter {
   private AvoidanceProcedureAdapter() {
   }

   public static Vec3 adjustTargetedVelocity(Entity sourceentity, Vec3 currentVec3) {
      return PlayerMovement.toSolvedEndpointVelocity(sourceentity, currentVec3);
   }
}
