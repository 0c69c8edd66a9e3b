/*
 * Defines resource keys for three custom damage types, each built in the damage type registry
 * under the "jja" namespace from a path string.
 */
package com.miravio.jja.combat.damage;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class JjaDamageTypes {
   public static final ResourceKey<DamageType> REVIVE_FORCED_DEATH = damageType("revive_forced_death");
   public static final ResourceKey<DamageType> SHADOW_STORAGE_OVERLOAD = damageType("shadow_storage_overload");
   public static final ResourceKey<DamageType> SHADOW_DROWNING = damageType("shadow_drowning");

   private JjaDamageTypes() {
   }

   /**
    * Example: "shadow_drowning" yields the key jja:shadow_drowning in the damage type registry.
    */
   private static ResourceKey<DamageType> damageType(String path) {
      return ResourceKey.m_135785_(Registries.f_268580_, ResourceLocation.fromNamespaceAndPath("jja", path));
   }
}
