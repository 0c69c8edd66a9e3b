/*
 * Holds one installed Access that records hit keys against a source entity; LogicalAttackHitGate
 * uses its boolean result to decide whether a hit applies. install must run before mark, which
 * otherwise throws IllegalStateException; install rejects null and a later call replaces the
 * access.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class LogicalHitPersistence {
   private static LogicalHitPersistence.Access access;

   private LogicalHitPersistence() {
   }

   public static void install(LogicalHitPersistence.Access value) {
      access = Objects.requireNonNull(value, "access");
   }

   public static boolean mark(Entity source, String eventId, String hitKey) {
      return access().mark(source, eventId, hitKey);
   }

   private static LogicalHitPersistence.Access access() {
      if (access == null) {
         throw new IllegalStateException("LogicalHitPersistence has not been installed");
      } else {
         return access;
      }
   }

   public interface Access {
      boolean mark(Entity source, String eventId, String hitKey);
   }
}
