/*
 * Reports the charge energy cost as suppressed only when the change is exactly -2.0. The entity
 * argument is not read.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import net.minecraft.world.entity.Entity;

public final class AttackWeakProcedureAdapter {
   private AttackWeakProcedureAdapter() {
   }

   public static boolean shouldSuppressChargeEnergyCost(Entity entity, double originalChange) {
      return Double.compare(originalChange, -2.0) == 0;
   }
}
