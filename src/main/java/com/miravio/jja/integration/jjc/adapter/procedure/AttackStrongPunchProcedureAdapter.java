/*
 * Hooks for the strong punch procedure. AttackExecution brackets the physical attack,
 * JinichiFistRuntime follows up after the punch lands, and a Nanami hook runs before the range
 * attack. The attack's visual entity may be replaced with particles. The two animation resolvers
 * choose between a twinned-body slash visual and a Jinichi fist animation, falling back to the
 * procedure's original value.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.combat.damage.AttackExecution;
import com.miravio.jja.jujutsu.ct.character.jinichi.JinichiFistRuntime;
import com.miravio.jja.jujutsu.ct.jjc.character.NanamiJjcHooks;
import com.miravio.jja.jujutsu.ct.visual.AttackVisualParticleService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodySlashAnimationVisualRules;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AttackStrongPunchProcedureAdapter {
   private AttackStrongPunchProcedureAdapter() {
   }

   public static void enterPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.enterPhysical(sourceentity);
   }

   public static void exitPhysicalAttackScope(Entity sourceentity) {
      AttackExecution.exitPhysical(sourceentity);
   }

   /**
    * Runs after the punch attack itself and delegates to JinichiFistRuntime's strong-punch
    * handler.
    */
   public static void afterActualPunchAttack(LevelAccessor world, Entity sourceentity) {
      JinichiFistRuntime.afterStrongPunchAttack(world, sourceentity);
   }

   public static void runNanamiLineSegmentBeforeRangeAttack(LevelAccessor world, Entity sourceentity) {
      NanamiJjcHooks.beforePhysicalHit(world, sourceentity);
   }

   public static double resolveAnimation1(Entity sourceentity, double originalAnimation) {
      // Twinned-body slash visuals take priority; the Jinichi path is consulted only when they do
      // not apply.
      if (TwinnedBodySlashAnimationVisualRules.shouldUseSlashAnimationVisual(sourceentity)) {
         return TwinnedBodySlashAnimationVisualRules.resolveStrongPunchAnimation1(sourceentity, originalAnimation);
      } else {
         // The Jinichi value is computed every time but kept only when the entity uses a custom
         // punch animation; otherwise originalAnimation passes through.
         double resolvedAnimation = JinichiFistRuntime.resolveStrongPunchAnimation1(sourceentity, originalAnimation);
         return JinichiFistRuntime.usesCustomPunchAnimation(sourceentity) ? resolvedAnimation : originalAnimation;
      }
   }

   /**
    * Mirrors resolveAnimation1 for the second animation value, using the strong-punch Animation2
    * resolvers of both services.
    */
   public static double resolveAnimation2(Entity sourceentity, double originalAnimation) {
      if (TwinnedBodySlashAnimationVisualRules.shouldUseSlashAnimationVisual(sourceentity)) {
         return TwinnedBodySlashAnimationVisualRules.resolveStrongPunchAnimation2(sourceentity, originalAnimation);
      } else {
         double resolvedAnimation = JinichiFistRuntime.resolveStrongPunchAnimation2(sourceentity, originalAnimation);
         return JinichiFistRuntime.usesCustomPunchAnimation(sourceentity) ? resolvedAnimation : originalAnimation;
      }
   }

   /**
    * Returns the particle service's boolean for the attacker and the immediate source entity.
    */
   public static boolean replaceAttackVisualEntityWithParticle(Entity sourceentity, Entity immediatesourceentity) {
      return AttackVisualParticleService.replaceEntityWithParticle(sourceentity, immediatesourceentity);
   }
}
