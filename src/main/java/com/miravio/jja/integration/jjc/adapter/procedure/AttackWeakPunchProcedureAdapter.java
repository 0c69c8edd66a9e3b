/*
 * Hooks for the weak punch procedure. AttackExecution brackets the physical attack,
 * JinichiFistRuntime follows up after the punch, and NanamiJjcHooks runs before the range attack.
 * An Itadori scope wraps the range attack with a combo Black Flash charge. Animation values prefer
 * the twinned-body slash visual, then a Jinichi custom punch animation, and otherwise keep the
 * procedure's original.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.jjc.character.itadori.ItadoriFourConsecutiveAttackBlackFlashService;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySlashAnimationVisualRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackWeakPunchProcedureAdapter {
   private AttackWeakPunchProcedureAdapter() {
   }

   public static void enterPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.enterPhysical(sourceentity);
   }

   public static void exitPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.exitPhysical(sourceentity);
   }

   /**
    * Runs after the punch lands and delegates to JinichiFistRuntime's weak-punch handler rather
    * than the strong one.
    */
   public static void afterActualPunchAttack(LevelAccessor world, Entity sourceentity) {
      JinichiFistRuntime.afterWeakPunchAttack(world, sourceentity);
   }

   public static void beforeRangeAttack(LevelAccessor world, Entity sourceentity) {
      NanamiJjcHooks.beforePhysicalHit(world, sourceentity);
   }

   /**
    * Passes the entity and the procedure's current cnt6 value to the Itadori service and returns
    * the Scope it opens for the range attack.
    */
   public static ItadoriFourConsecutiveAttackBlackFlashService.Scope enterFourConsecutiveBlackFlashCharge(Entity sourceentity, double currentCnt6) {
      return ItadoriFourConsecutiveAttackBlackFlashService.enterRangeAttackWithComboBlackFlashCharge(sourceentity, currentCnt6);
   }

   public static double resolveAnimation1(Entity sourceentity, double originalAnimation) {
      if (TwinnedBodySlashAnimationVisualRules.shouldUseSlashAnimationVisual(sourceentity)) {
         return TwinnedBodySlashAnimationVisualRules.resolveWeakPunchAnimation1(sourceentity, originalAnimation);
      } else {
         // JinichiFistRuntime's weak-punch value is discarded unless usesCustomPunchAnimation is
         // true, so entities without it keep originalAnimation.
         double resolvedAnimation = JinichiFistRuntime.resolveWeakPunchAnimation1(sourceentity, originalAnimation);
         return JinichiFistRuntime.usesCustomPunchAnimation(sourceentity) ? resolvedAnimation : originalAnimation;
      }
   }

   /**
    * Uses the same precedence as resolveAnimation1, with the Animation2 resolvers of both
    * services.
    */
   public static double resolveAnimation2(Entity sourceentity, double originalAnimation) {
      if (TwinnedBodySlashAnimationVisualRules.shouldUseSlashAnimationVisual(sourceentity)) {
         return TwinnedBodySlashAnimationVisualRules.resolveWeakPunchAnimation2(sourceentity, originalAnimation);
      } else {
         double resolvedAnimation = JinichiFistRuntime.resolveWeakPunchAnimation2(sourceentity, originalAnimation);
         return JinichiFistRuntime.usesCustomPunchAnimation(sourceentity) ? resolvedAnimation : originalAnimation;
      }
   }

   /**
    * Returns AttackVisualParticleService's boolean for the attacker and the immediate source
    * entity.
    */
   public static boolean replaceAttackVisualEntityWithParticle(Entity sourceentity, Entity immediatesourceentity) {
      return AttackVisualParticleService.replaceEntityWithParticle(sourceentity, immediatesourceentity);
   }
}
