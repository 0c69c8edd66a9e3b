/*
 * Gives the host's Red projectile two entry points. The after-start step goes to the Blue/Red
 * projectile service, and its boolean result is returned unchanged. Damage runs through the
 * logical hit gate under one fixed cue name.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.combat.damage.LogicalAttackHitGate;
import com.miravio.jja.feature.jja.technique.family.gojo.GojoBlueRedProjectileService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIRedProcedureHook {
   private static final String RED_PROJECTILE_DAMAGE_CUE = "gojo_red_projectile_damage";

   private AIRedProcedureHook() {
   }

   public static boolean handleRedProjectileAfterStart(LevelAccessor world, Entity entity) {
      return GojoBlueRedProjectileService.handleRedProjectileAfterStart(world, entity);
   }

   public static void runRedProjectileLogicalHitCue(Entity entity, Runnable action) {
      LogicalAttackHitGate.runPersistentEntityCue(entity, RED_PROJECTILE_DAMAGE_CUE, action);
   }
}
