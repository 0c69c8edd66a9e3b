/*
 * Builds a DamageSource for a damage type key by fetching its holder through the level's registry
 * access, then picks a DamageSource constructor according to which entities are present.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

final class JjaDamageSourceFactory {
   private JjaDamageSourceFactory() {
   }

   public static DamageSource create(Level level, ResourceKey<DamageType> damageType, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
      Holder.Reference<DamageType> holder = level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(damageType);
      // With both entities the source gets separate direct and causing entities; with only a
      // direct entity it uses the one-entity constructor; with no direct entity any causing entity
      // is dropped and the source carries no entity.
      if (directEntity != null && causingEntity != null) {
         return new DamageSource(holder, directEntity, causingEntity);
      } else {
         return directEntity != null ? new DamageSource(holder, directEntity) : new DamageSource(holder);
      }
   }
}
