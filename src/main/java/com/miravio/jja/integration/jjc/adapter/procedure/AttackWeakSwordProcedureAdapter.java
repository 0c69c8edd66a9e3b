/*
 * Hooks for the weak sword procedure. A physical-attack scope is opened and closed through
 * AttackExecution, and a Nanami hook runs before the range attack. An Itadori combo Black Flash
 * charge scope is entered with the current cnt6 value, and a check decides whether the attack's
 * visual entity is replaced with particles. No animation resolution happens here.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.itadori.ItadoriFourConsecutiveAttackBlackFlashService;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackWeakSwordProcedureAdapter {
   private AttackWeakSwordProcedureAdapter() {
   }

   public static void enterPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.enterPhysical(sourceentity);
   }

   public static void exitPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.exitPhysical(sourceentity);
   }

   public static void beforeRangeAttack(LevelAccessor world, Entity sourceentity) {
      NanamiJjcHooks.beforePhysicalHit(world, sourceentity);
   }

   /**
    * Uses the same Itadori entry as the weak punch adapter and returns the Scope it produces from
    * the entity and cnt6.
    */
   public static ItadoriFourConsecutiveAttackBlackFlashService.Scope enterFourConsecutiveBlackFlashCharge(Entity sourceentity, double currentCnt6) {
      return ItadoriFourConsecutiveAttackBlackFlashService.enterRangeAttackWithComboBlackFlashCharge(sourceentity, currentCnt6);
   }

   public static boolean replaceAttackVisualEntityWithParticle(Entity sourceentity, Entity immediatesourceentity) {
      return AttackVisualParticleService.replaceEntityWithParticle(sourceentity, immediatesourceentity);
   }
}
