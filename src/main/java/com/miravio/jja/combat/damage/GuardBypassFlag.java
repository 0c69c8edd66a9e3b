/*
 * Reads the "ignore" key of an entity's persistent data via m_128471_; a damage source counts as
 * flagged when either entity it returns from m_7640_ or m_7639_ carries it.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class GuardBypassFlag {
   private GuardBypassFlag() {
   }

   public static boolean isPresent(@Nullable DamageSource source) {
      // A null source is unflagged; the entity overload returns false for null, so a source
      // lacking one entity still checks the other.
      return source != null && (isPresent(source.m_7640_()) || isPresent(source.m_7639_()));
   }

   public static boolean isPresent(@Nullable Entity entity) {
      return entity != null && entity.getPersistentData().m_128471_("ignore");
   }
}
