/*
 * Counts an entity's usable arms and legs and tests the counts against a TechniqueBodyRequirement.
 * Players take their arm count from PlayerHandState, which is given the extraArmsUsed flag. Other
 * living entities count their right and left arms through BodyHealthAccess, and add the two extra
 * arms when the entity is twinned-body marked and the extra arms are not already in use. Legs are
 * counted from the right and left leg only, so the leg count is between 0 and 2.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.jujutsu.body.BodyHealthAccess;
import com.miravio.jja.jujutsu.body.BodyPart;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public record TechniqueBodyPartAvailability(int usableArms, int usableLegs) {
   public static TechniqueBodyPartAvailability resolve(@Nullable Player player, boolean extraArmsUsed) {
      PlayerHandState handState = PlayerHandState.resolve(player, extraArmsUsed);
      return new TechniqueBodyPartAvailability(handState.usableArmCount(), countUsableLegs(player));
   }

   public static TechniqueBodyPartAvailability resolve(@Nullable LivingEntity entity, boolean extraArmsUsed) {
      if (entity instanceof Player player) {
         return resolve(player, extraArmsUsed);
      } else {
         // For example, a twinned-body mob with both arms and one extra arm usable gets 2 + 1 = 3
         // usable arms when extraArmsUsed is false, and only 2 when it is true.
         int usableArms = countUsableParts(BodyHealthAccess.isPartUsable(entity, BodyPart.RIGHT_ARM), BodyHealthAccess.isPartUsable(entity, BodyPart.LEFT_ARM));
         if (!extraArmsUsed && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(entity)) {
            usableArms += countUsableParts(BodyHealthAccess.isPartUsable(entity, BodyPart.RIGHT_EXTRA_ARM), BodyHealthAccess.isPartUsable(entity, BodyPart.LEFT_EXTRA_ARM));
         }

         return resolve(usableArms, BodyHealthAccess.isPartUsable(entity, BodyPart.RIGHT_LEG), BodyHealthAccess.isPartUsable(entity, BodyPart.LEFT_LEG));
      }
   }

   private static TechniqueBodyPartAvailability resolve(int usableArms, boolean rightLegUsable, boolean leftLegUsable) {
      // Negative arm counts are clamped to 0. Legs are counted from the two flags.
      return new TechniqueBodyPartAvailability(Math.max(usableArms, 0), countUsableParts(rightLegUsable, leftLegUsable));
   }

   /**
    * Builds a record from four flags with no extra-arm counting, so each count is between 0 and 2.
    */
   static TechniqueBodyPartAvailability resolve(boolean rightArmUsable, boolean leftArmUsable, boolean rightLegUsable, boolean leftLegUsable) {
      return new TechniqueBodyPartAvailability(countUsableParts(rightArmUsable, leftArmUsable), countUsableParts(rightLegUsable, leftLegUsable));
   }

   public boolean satisfies(TechniqueBodyRequirement requirement) {
      // A null requirement always passes.
      return requirement == null ? true : requirement.isSatisfied(this.usableArms, this.usableLegs);
   }

   private static int countUsableLegs(@Nullable Player player) {
      return countUsableParts(BodyHealthAccess.isPartUsable(player, BodyPart.RIGHT_LEG), BodyHealthAccess.isPartUsable(player, BodyPart.LEFT_LEG));
   }

   private static int countUsableParts(boolean rightUsable, boolean leftUsable) {
      int usableParts = 0;
      if (rightUsable) {
         usableParts++;
      }

      if (leftUsable) {
         usableParts++;
      }

      return usableParts;
   }
}
