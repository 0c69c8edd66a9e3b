/*
 * Decides whether a source may recover a cursed spirit from a snapshot of source and target state.
 * isRecoverable first applies the hard gates, then lets a creative source pass, and otherwise uses
 * the power comparison in isLogicARecoverable.
 */
package com.miravio.jja.jujutsu.ct.character.geto;

final class GetoCursedSpiritRecoveryRules {
   private GetoCursedSpiritRecoveryRules() {
   }

   public static boolean isRecoverable(RecoveryContext context) {
      // Every gate must hold: the source is a player outside the manipulation dimension with the
      // Geto technique and not unstable, and the target is a living, non-player, non-friend cursed
      // spirit whose select value is 0.
      if (!(!context.sourceIsPlayer() || context.inManipulationDimension() || !context.sourceHasGetoTechnique() || context.sourceUnstable())
         && (
            !context.targetIsPlayer()
               && context.targetAlive()
               && context.targetIsCursedSpirit()
               && context.targetSelect() == 0.0
               && !context.friend()
         )) {
         return context.sourceCreative()
            ? true
            : isLogicARecoverable(
               context.sourceCapturePower(),
               context.targetStrengthResistance(),
               context.targetCurrentHealth(),
               context.targetMaxHealth(),
               context.targetFriendNumWorker()
            );
      } else {
         return false;
      }
   }

   static boolean isLogicARecoverable(
      double sourceCapturePower, double targetStrengthResistance, double targetCurrentHealth, double targetMaxHealth, double targetFriendNumWorker
   ) {
      if (targetFriendNumWorker != 0.0) {
         return false;
      } else {
         double effectiveSourcePower = sourceCapturePower;
         // Power above 13 counts only 30 percent, so 23 becomes 13 + 10 * 0.3 = 16.
         if (effectiveSourcePower >= 13.0) {
            effectiveSourcePower = 13.0 + (effectiveSourcePower - 13.0) * 0.3;
         }

         // Example: a power of 16 beats a resistance of 8 outright, since 16 - 8 >= 8.
         if (effectiveSourcePower - 8.0 >= targetStrengthResistance) {
            return true;
         } else {
            // Both health values are floored at 0.01, which avoids dividing by zero. With
            // resistance 10 and 5 of 20 health, the target power is 14 * 0.25 = 3.5, and a power
            // of 16 passes because 8 >= 3.5.
            double healthRatio = Math.max(targetCurrentHealth, 0.01) / Math.max(targetMaxHealth, 0.01);
            double effectiveTargetPower = (targetStrengthResistance + 4.0) * healthRatio;
            return effectiveSourcePower * 0.5 >= effectiveTargetPower;
         }
      }
   }

   public record RecoveryContext(
      boolean sourceIsPlayer,
      boolean inManipulationDimension,
      boolean sourceHasGetoTechnique,
      boolean sourceUnstable,
      boolean targetIsPlayer,
      boolean targetAlive,
      boolean targetIsCursedSpirit,
      double targetSelect,
      double sourceCapturePower,
      double targetStrengthResistance,
      double targetCurrentHealth,
      double targetMaxHealth,
      boolean sourceCreative,
      boolean friend,
      double targetFriendNumWorker
   ) {
   }
}
