/*
 * Widens owner lookups for the host's Womb Profusion entity. The host's own check or lookup runs
 * first. The domain API's visual-owner path is asked only when the host finds no owner, so a true
 * result or a non-null owner from the host is returned unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class AIWombProfusionProcedureHook {
   private AIWombProfusionProcedureHook() {
   }

   public static boolean hasOwner(LevelAccessor world, Entity entity, Operation<Boolean> original) {
      return (Boolean)original.call(world, entity) ? true : JjaDomainApi.hasDomainVisualOwner(world, entity);
   }

   public static Entity resolveOwner(LevelAccessor world, String ownerUuid, Entity sceneEntity, Operation<Entity> original) {
      Entity owner = (Entity)original.call(world, ownerUuid);
      return owner != null ? owner : JjaDomainApi.resolveDomainVisualOwner(world, sceneEntity, ownerUuid);
   }
}
