/*
 * Public entry point to the package-private GuardBypassFlag checks, so code outside the package
 * can test a damage source or entity for the guard-bypass flag.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public final class GuardBypass {
   private GuardBypass() {
   }

   public static boolean isPresent(@Nullable DamageSource source) {
      return GuardBypassFlag.isPresent(source);
   }

   public static boolean isPresent(@Nullable Entity entity) {
      return GuardBypassFlag.isPresent(entity);
   }
}
