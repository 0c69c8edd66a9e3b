/*
 * Decides whether an entity may start a cursed technique, keep it running, or land an attack
 * impact, and tears the technique down when it may not. A start check runs these gates in order:
 * teleport progression, the m_7500_() player bypass, the Rika cooldown, the copied-technique gate,
 * the free-hand rules, and the body-part requirement from TechniqueSkillPolicyCatalog. A continue
 * check uses the same path with the CONTINUE phase. Body-part requirements are enforced only when
 * BodyHealthRules reports body health enabled for that entity.
 */
package com.miravio.jja.jujutsu.ct.activation;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.body.BodyHealthRules;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoTeleportProgression;
import com.miravio.jja.jujutsu.ct.character.okkotsu.OkkotsuRegisteredCopiedTechniqueService;
import com.miravio.jja.jujutsu.ct.effect.JjaMobEffects;
import com.miravio.jja.jujutsu.ct.jjc.character.okkotsu.OkkotsuReturnRikaService;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyRuntimeStateAccess;
import com.miravio.jja.jujutsu.trait.twinnedbody.TwinnedBodyTechniqueAnimationStateAccess;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

final class TechniqueActivationRules {
   private TechniqueActivationRules() {
   }

   public static boolean canStartSelectedSkill(Player player) {
      return canStartSkill(player, TechniqueSkillResolver.resolveSelectedSkillId(player));
   }

   public static boolean canStartSkill(@Nullable Player player, int skillId) {
      return canStartResolvedSkill(player, skillId);
   }

   public static boolean canStartSkill(@Nullable LivingEntity entity, int skillId) {
      return canStartResolvedSkill(entity, skillId);
   }

   /**
    * The order matters. Null fails first. The teleport progression gate applies even to players
    * for whom m_7500_() is true, but those players then skip every later check. Everyone else must
    * pass the Rika cooldown gate before canUseResolvedSkill runs in the START phase.
    */
   public static boolean canStartResolvedSkill(@Nullable LivingEntity entity, int skillId) {
      if (entity == null) {
         return false;
      } else if (!GojoTeleportProgression.canStartSelectedTeleportTechnique(entity, skillId)) {
         return false;
      } else if (entity instanceof Player player && player.m_7500_()) {
         return true;
      } else {
         return !canStartRikaSkill(entity, skillId) ? false : canUseResolvedSkill(entity, skillId, TechniqueActivationRules.SkillCheckPhase.START);
      }
   }

   /**
    * This returns true (no objection) for non-living entities, for players with no active copied
    * technique item, and for copied items whose resolved skill id is zero or negative. Only in the
    * remaining case does it run the full start check. Non-players are judged by their selected
    * skill id, not by any held item.
    */
   public static boolean canStartHeldItemTechnique(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return true;
      } else if (livingEntity instanceof Player player) {
         ItemStack stack = resolveActiveCopiedTechniqueItem(player);
         if (stack.m_41619_() || !stack.m_41782_()) {
            return true;
         } else {
            CompoundTag tag = stack.m_41783_();
            // A stack counts as an active copied technique only when m_128471_ is true for
            // used_item and false for Used.
            if (tag != null && tag.m_128471_("used_item") && !tag.m_128471_("Used")) {
               int skillId = TechniqueSkillResolver.resolveCopiedSkillId(stack);
               return skillId <= 0 ? true : canStartSkill(player, skillId);
            } else {
               return true;
            }
         }
      } else {
         int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(livingEntity);
         return selectedSkillId <= 0 ? true : canStartResolvedSkill(livingEntity, selectedSkillId);
      }
   }

   /**
    * The result is an unavailable flag, so callers can pass in their own verdict. An input that is
    * already unavailable stays unavailable. Otherwise the result is unavailable only when the
    * held-item start check fails.
    */
   public static boolean shouldTreatItemUseAsUnavailable(Entity entity, boolean originalUnavailable) {
      return originalUnavailable || !canStartHeldItemTechnique(entity);
   }

   public static boolean canResolveAttackImpact(Entity entity, boolean physicalAttackContext) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return true;
      } else if (livingEntity instanceof Player player && player.m_7500_()) {
         return true;
      } else {
         // The requirement comes from the skill currently running, not the selected one. A
         // physical attack whose skill states NONE is raised to ANY_ARM, so a plain swing still
         // needs at least one usable arm.
         TechniqueBodyRequirement impactRequirement = TechniqueSkillPolicyCatalog.resolve(TechniqueSkillResolver.resolveCurrentSkillId(entity)).impactRequirement();
         if (impactRequirement == TechniqueBodyRequirement.NONE && physicalAttackContext) {
            impactRequirement = TechniqueBodyRequirement.ANY_ARM;
         }

         return satisfiesBodyRequirement(livingEntity, impactRequirement);
      }
   }

   public static boolean canPerformPhysicalMovement(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return true;
      } else {
         // Movement needs at least one usable leg, unless the entity is a player for whom
         // m_7500_() is true.
         return livingEntity instanceof Player player && player.m_7500_() ? true : satisfiesBodyRequirement(livingEntity, TechniqueBodyRequirement.ANY_LEG);
      }
   }

   public static void stopActiveTechniqueIfPhysicalMovementUnavailable(Entity entity) {
      if (!canPerformPhysicalMovement(entity)) {
         cancelActiveTechnique(entity);
      }
   }

   /**
    * This returns true only when it actually cancelled something. A current id of 0 means no
    * technique is running, so it returns false without touching any state.
    */
   public static boolean cancelCurrentSkillIfUnavailable(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return false;
      } else if (livingEntity instanceof Player player && player.m_7500_()) {
         return false;
      } else {
         int currentSkillId = TechniqueSkillResolver.resolveCurrentSkillId(entity);
         if (currentSkillId == 0) {
            return false;
         } else if (canContinueResolvedSkill(livingEntity, currentSkillId)) {
            return false;
         } else {
            cancelActiveTechnique(entity);
            return true;
         }
      }
   }

   /**
    * This checks only the start body requirement of the selected skill. It skips the cooldown,
    * copied-technique and free-hand gates, and cancels and returns true when the requirement
    * fails.
    */
   public static boolean cancelSelectedSkillStartIfMissingBodyPart(Entity entity) {
      if (!(entity instanceof LivingEntity livingEntity)) {
         return false;
      } else if (livingEntity instanceof Player player && player.m_7500_()) {
         return false;
      } else {
         int selectedSkillId = TechniqueSkillResolver.resolveSelectedSkillId(entity);
         if (selectedSkillId == 0) {
            return false;
         } else {
            TechniqueSkillPolicy policy = TechniqueSkillPolicyCatalog.resolve(selectedSkillId);
            TechniqueBodyRequirement requirement = policy.startRequirement();
            if (satisfiesBodyRequirement(livingEntity, requirement)) {
               return false;
            } else {
               cancelActiveTechnique(entity);
               return true;
            }
         }
      }
   }

   public static void resetPressZ(Player player) {
      if (player != null) {
         player.getPersistentData().m_128379_("PRESS_Z", false);
      }
   }

   /**
    * This variant takes the counts directly. A null or NONE requirement always passes, and with
    * body health disabled any requirement passes. For example, TWO_ARMS with 1 usable arm and
    * bodyHealthEnabled false returns true.
    */
   static boolean satisfiesBodyRequirement(TechniqueBodyRequirement requirement, boolean bodyHealthEnabled, int usableArms, int usableLegs) {
      if (requirement != null && requirement != TechniqueBodyRequirement.NONE) {
         return !bodyHealthEnabled ? true : requirement.isSatisfied(usableArms, usableLegs);
      } else {
         return true;
      }
   }

   private static boolean satisfiesBodyRequirement(LivingEntity livingEntity, TechniqueBodyRequirement requirement) {
      return satisfiesBodyRequirement(livingEntity, requirement, TechniqueActivationRules.SkillCheckPhase.START);
   }

   /**
    * In the START phase, while the entity is twinned-body marked and its technique animation is
    * active, the extra arms count as already in use and add nothing to the usable arms.
    */
   private static boolean satisfiesBodyRequirement(LivingEntity livingEntity, TechniqueBodyRequirement requirement, SkillCheckPhase phase) {
      if (requirement != null && requirement != TechniqueBodyRequirement.NONE) {
         return !BodyHealthRules.isEnabled(livingEntity)
            ? true
            : TechniqueBodyPartAvailability.resolve(livingEntity, areTwinnedBodyExtraArmsReserved(livingEntity, phase)).satisfies(requirement);
      } else {
         return true;
      }
   }

   private static boolean canContinueResolvedSkill(LivingEntity entity, int skillId) {
      return canUseResolvedSkill(entity, skillId, TechniqueActivationRules.SkillCheckPhase.CONTINUE);
   }

   /**
    * The copied-technique gate runs first. Next come the phase-specific free-hand rules, then the
    * body check against the start requirement. That body check is used in both phases; only the
    * extra-arm reservation differs between them.
    */
   private static boolean canUseResolvedSkill(LivingEntity entity, int skillId, SkillCheckPhase phase) {
      TechniqueSkillPolicy policy = TechniqueSkillPolicyCatalog.resolve(skillId);
      return !OkkotsuRegisteredCopiedTechniqueService.canStartSelectedCopiedTechnique(entity, skillId)
            ? false
            : canUseSkillForPhase(entity, skillId, phase) && satisfiesBodyRequirement(entity, policy.startRequirement(), phase);
   }

   /**
    * Non-Rika skills always pass. Rika skills fail while m_21023_ reports COOLDOWN_TIME_RIKA on
    * the entity.
    */
   private static boolean canStartRikaSkill(LivingEntity livingEntity, int skillId) {
      return !OkkotsuReturnRikaService.isRikaSkill(skillId)
         ? true
         : !livingEntity.m_21023_(JjaMobEffects.COOLDOWN_TIME_RIKA.get());
   }

   private static boolean canUseSkillForPhase(LivingEntity entity, int skillId, SkillCheckPhase phase) {
      return phase == TechniqueActivationRules.SkillCheckPhase.CONTINUE
         ? TechniqueFreeHandRules.canContinueSkill(entity, skillId)
         : TechniqueFreeHandRules.canUseSkill(entity, skillId);
   }

   private static boolean areTwinnedBodyExtraArmsReserved(LivingEntity livingEntity, SkillCheckPhase phase) {
      return phase == TechniqueActivationRules.SkillCheckPhase.START
         && TwinnedBodyRuntimeStateAccess.isTwinnedBodyMarked(livingEntity)
         && TwinnedBodyTechniqueAnimationStateAccess.isTechniqueAnimationActive(livingEntity);
   }

   /**
    * The main hand wins when both hands hold an active copied technique item. When neither hand
    * does, this returns ItemStack.f_41583_.
    */
   private static ItemStack resolveActiveCopiedTechniqueItem(Player player) {
      ItemStack mainHand = player.m_21205_();
      if (isActiveCopiedTechniqueItem(mainHand)) {
         return mainHand;
      } else {
         ItemStack offhand = player.m_21206_();
         return isActiveCopiedTechniqueItem(offhand) ? offhand : ItemStack.f_41583_;
      }
   }

   private static boolean isActiveCopiedTechniqueItem(ItemStack stack) {
      if (stack != null && !stack.m_41619_() && stack.m_41782_()) {
         CompoundTag tag = stack.m_41783_();
         return tag != null && tag.m_128471_("used_item") && !tag.m_128471_("Used");
      } else {
         return false;
      }
   }

   /**
    * This is the shared teardown for every cancel path. Effect removal applies only to living
    * entities, while the counter reset and the writes to skill and PRESS_Z apply to any entity.
    */
   private static void cancelActiveTechnique(Entity entity) {
      if (entity instanceof LivingEntity livingEntity) {
         livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
      }

      JjcCombatState.resetCounters(entity);
      entity.getPersistentData().m_128347_("skill", 0.0);
      entity.getPersistentData().m_128379_("PRESS_Z", false);
      entity.m_20256_(Vec3.f_82478_);
   }

   /**
    * This is the package-level entry point, so other classes in this package can run the same
    * teardown after denying a start.
    */
   static void cancelDeniedTechniqueStart(Entity entity) {
      cancelActiveTechnique(entity);
   }

   /**
    * START may reserve twinned-body extra arms and uses canUseSkill. CONTINUE never reserves them
    * and uses canContinueSkill.
    */
   private static enum SkillCheckPhase {
      START,
      CONTINUE;
   }
}
