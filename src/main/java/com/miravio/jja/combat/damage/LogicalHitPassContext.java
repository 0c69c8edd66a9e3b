/*
 * Holds one installed Access that supplies the current pass id built into hit keys. install must
 * run before currentPassId, which otherwise throws IllegalStateException; install rejects null and
 * a later call replaces the access.
 */
package com.miravio.jja.combat.damage;

import java.util.Objects;

public final class LogicalHitPassContext {
   private static LogicalHitPassContext.Access access;

   private LogicalHitPassContext() {
   }

   public static void install(LogicalHitPassContext.Access value) {
      access = Objects.requireNonNull(value, "access");
   }

   public static String currentPassId() {
      return access().currentPassId();
   }

   private static LogicalHitPassContext.Access access() {
      if (access == null) {
         throw new IllegalStateException("LogicalHitPassContext has not been installed");
      } else {
         return access;
      }
   }

   public interface Access {
      String currentPassId();
   }
}
