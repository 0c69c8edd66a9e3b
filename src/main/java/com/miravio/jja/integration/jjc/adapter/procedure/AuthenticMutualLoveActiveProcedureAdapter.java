/*
 * Adjusts the Authentic Mutual Love domain. Its effect instance passes through
 * DomainCounters.countDurationEffect, and its range passes through DomainRadius.activeRange.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainCounters;
import com.miravio.jja.jujutsu.barrier.de.DomainRadius;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

public final class AuthenticMutualLoveActiveProcedureAdapter {
   private AuthenticMutualLoveActiveProcedureAdapter() {
   }

   public static MobEffectInstance adjustDomainDuration(LivingEntity livingEntity, MobEffect mobEffect, MobEffectInstance originalEffectInstance) {
      // Returns whatever effect instance DomainCounters produces from the entity, the effect and
      // the original instance.
      return DomainCounters.countDurationEffect(livingEntity, mobEffect, originalEffectInstance);
   }

   public static double adjustDomainRange(LivingEntity sourceentity, double originalDistance) {
      return DomainRadius.activeRange(sourceentity, originalDistance, 1.0);
   }
}
