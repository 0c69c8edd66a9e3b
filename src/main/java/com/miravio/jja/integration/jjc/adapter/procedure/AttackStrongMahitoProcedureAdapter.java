/*
 * Exposes the strong Mahito attack's full-charge check. It passes the entity and the procedure's
 * own full-charge result to ZoneChargeThresholds and returns its answer unchanged.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;

import net.minecraft.world.entity.Entity;

public final class AttackStrongMahitoProcedureAdapter {
   private AttackStrongMahitoProcedureAdapter() {
   }

   public static boolean isFullChargeReached(Entity entity, boolean originalFullCharge) {
      return ZoneChargeThresholds.isCnt6AtOrPastZoneDividedFullThreshold(entity, originalFullCharge);
   }
}
