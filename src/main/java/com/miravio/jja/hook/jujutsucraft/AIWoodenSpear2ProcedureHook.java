/*
 * Adjusts a wooden spear's stored values and motion. A 'Damage' write of the host's base 15 on a
 * flower root is replaced by a charge-based root damage. The lifetime comes from the Hanami root
 * AI service, and targeted velocity is solved to an endpoint by the mobility API.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.family.hanami.HanamiFlowerService;
import com.miravio.jja.feature.jja.technique.family.hanami.HanamiRootAiService;
import com.miravio.jja.feature.player.mobility.JjaPlayerMobilityApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class AIWoodenSpear2ProcedureHook {
   private static final String KEY_DAMAGE = "Damage";
   private static final double BASE_ROOT_DAMAGE = 15.0;

   private AIWoodenSpear2ProcedureHook() {
   }

   /**
    * Wraps the host's NBT write so that the resolved value is stored; other keys pass through as
    * given.
    */
   public static void putFlowerRootAwareDouble(CompoundTag data, String key, double value, Entity entity, Operation<Void> original) {
      original.call(data, key, resolveFlowerRootAwareDouble(key, value, entity));
   }

   public static double resolveFlowerRootAwareDouble(String key, double value, Entity entity) {
      return resolveFlowerRootAwareDouble(key, value, HanamiFlowerService.isFlowerRoot(entity), JjaJujutsucraftRuntimeApi.getCounter(entity, 6));
   }

   /**
    * All three conditions must hold: a Damage of 15.0 on a flower root becomes rootDamage(charge),
    * while 15.5, or the same write on a non-root, stays as it is.
    */
   public static double resolveFlowerRootAwareDouble(String key, double value, boolean flowerRoot, double charge) {
      if ("Damage".equals(key) && Double.compare(value, 15.0) == 0 && flowerRoot) {
         return HanamiFlowerService.rootDamage(charge);
      }
      return value;
   }

   public static double resolveWoodenRootLifetime(Entity entity, double originalLifetime) {
      return HanamiRootAiService.resolveWoodenRootLifetime(entity, originalLifetime);
   }

   public static Vec3 adjustTargetedVelocity(Entity entity, Vec3 original) {
      return JjaPlayerMobilityApi.toSolvedEndpointVelocity(entity, original);
   }
}
