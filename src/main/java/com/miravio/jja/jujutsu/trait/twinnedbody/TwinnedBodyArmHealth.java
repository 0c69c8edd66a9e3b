/*
 * Holds a replaceable check for whether an entity's extra hand can be used; install swaps the
 * check, and isUsable delegates to the current one.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody;

import java.util.Objects;

import net.minecraft.world.entity.LivingEntity;

public final class TwinnedBodyArmHealth {

   /**
    * Until install runs, every hand counts as usable.
    */
   private static Usability usability = (entity, hand) -> true;

   private TwinnedBodyArmHealth() {}

   public static void install(Usability value) {
      // A null check is rejected, so isUsable never calls through null.
      usability = Objects.requireNonNull(value, "usability");
   }

   static boolean isUsable(LivingEntity entity, TwinnedBodyExtraHand hand) {
      return usability.isUsable(entity, hand);
   }

   @FunctionalInterface
   public interface Usability {
      boolean isUsable(LivingEntity entity, TwinnedBodyExtraHand hand);
   }

}
