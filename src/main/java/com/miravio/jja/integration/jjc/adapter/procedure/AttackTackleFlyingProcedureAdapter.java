/*
 * Routes the flying tackle's targeted velocity through PlayerMovement.toSolvedEndpointVelocity.
 * Unlike the speed and tackle adapters, it applies no physical-movement availability check.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.player.mobility.PlayerMovement;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AttackTackleFlyingProcedureAdapter {
   private AttackTackleFlyingProcedureAdapter() {
   }

   public static Vec3 adjustTargetedVelocity(Entity sourceentity, Vec3 currentVec3) {
      return PlayerMovement.toSolvedEndpointVelocity(sourceentity, currentVec3);
   }
}
