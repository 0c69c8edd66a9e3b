/*
 * Exposes static hooks for a rifle attack procedure. A pair of calls opens and closes a
 * physical-attack scope on AttackExecution for the attacking entity. A Nanami hook runs before the
 * projectile is produced.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackRifleProcedureAdapter {
   private AttackRifleProcedureAdapter() {
   }

   public static void enterPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.enterPhysical(sourceentity);
   }

   public static void exitPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.exitPhysical(sourceentity);
   }

   public static void runNanamiLineSegmentBeforeProjectile(LevelAccessor world, Entity sourceentity) {
      NanamiJjcHooks.beforePhysicalHit(world, sourceentity);
   }
}
