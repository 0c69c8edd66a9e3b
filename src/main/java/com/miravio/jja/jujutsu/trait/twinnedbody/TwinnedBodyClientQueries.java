/*
 * Holds a replaceable query, set through install, that reports whether twinned body is active for
 * an entity; isActive asks the current query.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

public final class TwinnedBodyClientQueries {

   /**
    * Answers false for every entity until install runs; the field is volatile, so a query
    * installed on one thread is seen by other threads.
    */
   private static volatile ActiveQuery activeQuery = entity -> false;

   private TwinnedBodyClientQueries() {}

   public static void install(ActiveQuery query) {
      activeQuery = Objects.requireNonNull(query, "query");
   }

   public static boolean isActive(Entity entity) {
      return activeQuery.isActive(entity);
   }

   @FunctionalInterface
   public interface ActiveQuery {
      boolean isActive(Entity entity);
   }

}
