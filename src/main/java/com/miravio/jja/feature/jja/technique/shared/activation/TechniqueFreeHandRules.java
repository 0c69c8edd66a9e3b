/*
 * Decides whether a living entity has enough free hands to use a skill. Creative players always
 * pass. For everyone else, the number of hands the skill needs (0 to 2) comes from
 * TechniqueSkillPolicyCatalog and is compared with the count from PlayerHandState. Held items are
 * ignored when the held-item restriction config is off, or for one Higuruma domain skill. When a
 * skill starts, the extra arms of a twinned body are reserved while its technique animation is
 * playing; this does not apply when a skill continues.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.config.JjaCommonConfig;
import com.miravio.jja.feature.jja.traits.JjaTraitsApi;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class TechniqueFreeHandRules {
   /**
    * Technique id and skill id for which the held-item rule is waived.
    */
   private static final int HIGURUMA_CT = 27;
   private static final int HIGURUMA_DE_SKILL_ID = 2720;

   private TechniqueFreeHandRules() {
   }

   public static boolean canUseSkill(@Nullable LivingEntity entity, int skillId) {
      return canUseSkill(entity, skillId, SkillUsePhase.START);
   }

   public static boolean canContinueSkill(@Nullable LivingEntity entity, int skillId) {
      return canUseSkill(entity, skillId, SkillUsePhase.CONTINUE);
   }

   private static boolean canUseSkill(@Nullable LivingEntity entity, int skillId, SkillUsePhase phase) {
      if (entity == null) {
         return false;
      }

      // Creative-mode players skip the hand check entirely.
      if (entity instanceof Player player && player.m_7500_()) {
         return true;
      }

      int requiredFreeHands = TechniqueSkillPolicyCatalog.resolve(skillId).requiredFreeHands();
      // For example, a skill that needs 2 hands, with one hand holding an item, gets a free-hand
      // count of 1 and is refused.
      return hasRequiredFreeHands(requiredFreeHands, resolveAvailableHandCount(entity, skillId, phase));
   }

   public static boolean canUseSelectedSkill(@Nullable Player player) {
      // A null player gets false; otherwise the player's selected skill is resolved and checked.
      return player != null && canUseSkill(player, TechniqueSkillResolver.resolveSelectedSkillId(player));
   }

   static int resolveAvailableHandCount(LivingEntity entity, int skillId) {
      return resolveAvailableHandCount(entity, skillId, SkillUsePhase.START);
   }

   private static int resolveAvailableHandCount(LivingEntity entity, int skillId, SkillUsePhase phase) {
      // The reservation flag is passed to PlayerHandState so the reserved arms are left out of
      // both counts.
      PlayerHandState handState = PlayerHandState.resolve(entity, areTwinnedBodyExtraArmsReserved(entity, phase));
      // Without the held-item rule, every usable arm counts; with it, only empty usable hands
      // count.
      if (shouldIgnoreHeldItems(entity, skillId)) {
         return handState.usableArmCount();
      }
      return handState.usableFreeHandCount();
   }

   static boolean hasRequiredFreeHands(int requiredFreeHands, int availableHands) {
      // A required count outside 0 to 2, for example 3 from a catalog entry, throws instead of
      // returning false.
      if (requiredFreeHands < 0 || requiredFreeHands > 2) {
         throw new IllegalArgumentException("requiredFreeHands must be between 0 and 2");
      }
      return availableHands >= requiredFreeHands;
   }

   private static boolean shouldIgnoreHeldItems(LivingEntity entity, int skillId) {
      return !JjaCommonConfig.HELD_ITEM_RESTRICTION.get() || isHigurumaDomainHeldItemException(entity, skillId);
   }

   private static boolean isHigurumaDomainHeldItemException(LivingEntity entity, int skillId) {
      // Needs both the exact skill id and a player who has technique 27; a non-player never gets
      // this exception.
      return skillId == HIGURUMA_DE_SKILL_ID
         && entity instanceof Player player
         && TechniqueSkillResolver.hasTechnique(player, HIGURUMA_CT);
   }

   private static boolean areTwinnedBodyExtraArmsReserved(LivingEntity livingEntity, SkillUsePhase phase) {
      // Only the START phase reserves the arms, so a skill that is continuing is judged with all
      // of its arms available.
      return phase == SkillUsePhase.START
         && JjaTraitsApi.isTwinnedBodyMarked(livingEntity)
         && TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
   }

   private enum SkillUsePhase {
      START,
      CONTINUE
   }
}
