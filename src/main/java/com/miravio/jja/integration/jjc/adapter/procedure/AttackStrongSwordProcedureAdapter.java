/*
 * Hooks for the strong sword procedure, following the punch pattern but with no animation logic.
 * AttackExecution brackets the physical attack, and NanamiJjcHooks.beforePhysicalHit runs before
 * the range attack. AttackVisualParticleService decides whether the attack's visual entity is
 * replaced with particles.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackStrongSwordProcedureAdapter {
   private AttackStrongSwordProcedureAdapter() {
   }

   public static void enterPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.enterPhysical(sourceentity);
   }

   public static void exitPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.exitPhysical(sourceentity);
   }

   public static void runNanamiLineSegmentBeforeRangeAttack(LevelAccessor world, Entity sourceentity) {
      NanamiJjcHooks.beforePhysicalHit(world, sourceentity);
   }

   /**
    * Returns the service's boolean verdict, passing both the attacker and the immediate source
    * entity.
    */
   public static boolean replaceAttackVisualEntityWithParticle(Entity sourceentity, Entity immediatesourceentity) {
      return AttackVisualParticleService.replaceEntityWithParticle(sourceentity, immediatesourceentity);
   }
}
