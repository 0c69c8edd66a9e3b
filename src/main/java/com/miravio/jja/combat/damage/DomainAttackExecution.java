/*
 * Holds one installed Eligibility strategy and forwards domain-membership checks for an entity to
 * it. install must run before any isWithinActiveDomain call, which otherwise throws
 * NullPointerException with the message below; the volatile field makes an installed strategy
 * visible to other threads, and a later install replaces it.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class DomainAttackExecution {
   private static volatile DomainAttackExecution.Eligibility eligibility;

   private DomainAttackExecution() {
   }

   public static void install(DomainAttackExecution.Eligibility installedEligibility) {
      eligibility = Objects.requireNonNull(installedEligibility, "installedEligibility");
   }

   public static boolean isWithinActiveDomain(Entity entity) {
      return requireEligibility().isWithinActiveDomain(entity);
   }

   private static DomainAttackExecution.Eligibility requireEligibility() {
      return Objects.requireNonNull(eligibility, "Domain attack eligibility has not been installed");
   }

   public interface Eligibility {
      boolean isWithinActiveDomain(Entity entity);
   }
}
