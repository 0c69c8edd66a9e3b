/*
 * Picks which hand or animation arm a technique swing uses. For a player whose current skill needs
 * a single free hand, the requested hand is mapped to an arm relative to the main arm. That arm is
 * resolved by PhysicalAttackArmResolver with held items disallowed, then mapped back to a hand.
 * Other entities and other skills keep the requested hand.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.hand.PlayerHandState;
import com.miravio.jja.jujutsu.ct.activation.PhysicalAttackArmResolver.AnimationArm;

import javax.annotation.Nullable;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TechniqueCastingHandResolver {
   private static final int DISMANTLE_SKILL_ID = 105;
   private static final int CLEAVE_SKILL_ID = 106;

   private TechniqueCastingHandResolver() {
   }

   public static InteractionHand resolveSwingHand(@Nullable Entity entity, InteractionHand requestedHand) {
      if (!(entity instanceof Player player)) {
         return requestedHand;
      } else if (requestedHand != null && usesSingleFreeHand(TechniqueSkillResolver.resolveCurrentSkillId(entity))) {
         AnimationArm requestedArm = armForHand(player.m_5737_(), requestedHand);
         AnimationArm resolvedArm = resolvePhysicalAnimationArm(player, TechniqueSkillResolver.resolveCurrentSkillId(entity), requestedArm, false);
         return handForArm(player.m_5737_(), resolvedArm);
      } else {
         return requestedHand;
      }
   }

   /**
    * Single-free-hand skills always pass false for heldItemAllowed, whatever the caller requested.
    * Other skills pass the caller's value through.
    */
   public static AnimationArm resolvePhysicalAnimationArm(LivingEntity entity, int skillId, AnimationArm requestedArm, boolean heldItemAllowed) {
      PlayerHandState handState = PlayerHandState.resolve(entity);
      boolean requireFreePhysicalHand = usesSingleFreeHand(skillId);
      return PhysicalAttackArmResolver.resolveStandardAnimationArm(handState, requestedArm, heldItemAllowed && !requireFreePhysicalHand);
   }

   /**
    * Only Dismantle (105) and Cleave (106) need a single free hand.
    */
   static boolean usesSingleFreeHand(int skillId) {
      return skillId == DISMANTLE_SKILL_ID || skillId == CLEAVE_SKILL_ID;
   }

   /**
    * With a left main arm, MAIN_HAND maps to LEFT and OFF_HAND maps to RIGHT. A right main arm, or
    * any other value, gives the reverse.
    */
   private static AnimationArm armForHand(HumanoidArm mainArm, InteractionHand hand) {
      if (hand == InteractionHand.MAIN_HAND) {
         return mainArm == HumanoidArm.LEFT ? AnimationArm.LEFT : AnimationArm.RIGHT;
      } else {
         return mainArm == HumanoidArm.LEFT ? AnimationArm.RIGHT : AnimationArm.LEFT;
      }
   }

   private static InteractionHand handForArm(HumanoidArm mainArm, AnimationArm arm) {
      // This reverses armForHand: an arm on the main side gives MAIN_HAND, and any other arm gives
      // OFF_HAND.
      boolean mainArmResolved = mainArm == HumanoidArm.RIGHT && arm == AnimationArm.RIGHT || mainArm == HumanoidArm.LEFT && arm == AnimationArm.LEFT;
      return mainArmResolved ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
   }
}
