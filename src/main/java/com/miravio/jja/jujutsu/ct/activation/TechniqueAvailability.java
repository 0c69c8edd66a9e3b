/*
 * Acts as a public facade over the package-level TechniqueActivationRules, so code outside this
 * package can query item-use, attack-impact and movement availability and trigger cancellation.
 * Each method forwards its arguments unchanged.
 */
package com.miravio.jja.jujutsu.ct.activation;

import net.minecraft.world.entity.Entity;

public final class TechniqueAvailability {
   private TechniqueAvailability() {
   }

   /**
    * The original argument is the caller's own unavailable verdict. This method can only make that
    * verdict stricter, never clear it.
    */
   public static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean original) {
      return TechniqueActivationRules.shouldTreatItemUseAsUnavailable(entity, original);
   }

   public static boolean canResolveAttackImpact(Entity entity, boolean physicalAttack) {
      return TechniqueActivationRules.canResolveAttackImpact(entity, physicalAttack);
   }

   public static boolean canPerformPhysicalMovement(Entity entity) {
      return TechniqueActivationRules.canPerformPhysicalMovement(entity);
   }

   public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity entity) {
      TechniqueActivationRules.stopActiveTechniqueIfPhysicalMovementUnavailable(entity);
   }

   public static boolean cancelCurrentSkillIfUnavailable(Entity entity) {
      return TechniqueActivationRules.cancelCurrentSkillIfUnavailable(entity);
   }
}
