/*
 * Hands each tick of the host's wooden ball to the Hanami wooden-ball service, passing the world,
 * position and entity through and returning its boolean result unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.family.hanami.HanamiWoodenBallService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIWoodenBallProcedureHook {
   private AIWoodenBallProcedureHook() {
   }

   public static boolean tickJjaHanamiWoodenBall(LevelAccessor world, double x, double y, double z, Entity entity) {
      return HanamiWoodenBallService.tickJjaWoodenBall(world, x, y, z, entity);
   }
}
