/*
 * Connects the host's first wooden spear to the Hanami root AI service, which decides both each
 * tick of a settled root and the root's lifetime; its results are returned unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiRootAiService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIWoodenSpearProcedureHook {
   private AIWoodenSpearProcedureHook() {
   }

   public static boolean tickSettledHanamiRoot(LevelAccessor world, double x, double y, double z, Entity entity) {
      return HanamiRootAiService.tickSettledRoot(world, x, y, z, entity);
   }

   public static double resolveWoodenRootLifetime(Entity entity, double originalLifetime) {
      return HanamiRootAiService.resolveWoodenRootLifetime(entity, originalLifetime);
   }
}
