/*
 * Cancels a cursed-technique charge that is in progress, either on request or when an entity loses
 * at least one point of health. Cancelling removes the CURSED_TECHNIQUE effect, runs
 * ResetCounterProcedure, writes 0 to "skill", clears PRESS_Z and drops the recorded charge kind.
 * recordStartedTechniqueChargeKind stores the current skill id and whether the charge is physical
 * in persistent data, and the cancel check reads that marker so that a physical charge of the
 * current skill is left alone. The package-level isCancellableTechnique overloads hold the
 * decision as plain values.
 */
package com.miravio.jja.feature.jja.technique.shared.activation;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.mcreator.jujutsucraft.network.JujutsucraftModVariables;
import net.mcreator.jujutsucraft.procedures.ResetCounterProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TechniqueChargeInterruptionService {
   /**
    * Minimum health drop that triggers cancellation: 20.0 to 19.5 is a loss of 0.5 and keeps the
    * charge, while 20.0 to 18.7 is a loss of 1.3 and cancels it.
    */
   private static final double MIN_VISIBLE_HEALTH_LOSS = 1.0D;
   private static final String KEY_STARTED_CHARGE_SKILL = "jjaStartedTechniqueChargeSkill";
   private static final String KEY_STARTED_CHARGE_PHYSICAL = "jjaStartedTechniqueChargePhysical";

   private TechniqueChargeInterruptionService() {
   }

   /**
    * Returns true only when the drop was big enough and a charge was actually cancelled.
    */
   public static boolean cancelCurrentTechniqueChargeAfterVisibleHealthLoss(@Nullable Entity target, double oldHealth, double currentHealth) {
      if (!didVisibleHealthDecreaseEnough(oldHealth, currentHealth)) {
         return false;
      }
      return cancelCurrentTechniqueCharge(target);
   }

   public static boolean cancelCurrentTechniqueCharge(@Nullable Entity target) {
      // Non-living targets are ignored, and so is the client-side level, so the tear-down only
      // runs on the server.
      if (!(target instanceof LivingEntity livingEntity) || livingEntity.m_9236_().m_5776_()) {
         return false;
      }

      if (!isCancellableTechnique(livingEntity)) {
         return false;
      }

      // The tear-down clears the same effect and "skill" value that isCancellableTechnique reads,
      // so a second call in a row finds nothing to cancel.
      livingEntity.m_21195_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get());
      ResetCounterProcedure.execute(livingEntity);
      livingEntity.getPersistentData().m_128347_("skill", 0d);
      livingEntity.getPersistentData().m_128379_("PRESS_Z", false);
      clearStartedTechniqueChargeKind(livingEntity);
      return true;
   }

   /**
    * A missing entity or a skill id of 0 or less clears the marker, so a stale marker cannot match
    * a later skill.
    */
   public static void recordStartedTechniqueChargeKind(@Nullable Entity entity, boolean physicalCharge) {
      int skillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(entity);
      if (entity == null || skillId <= 0) {
         clearStartedTechniqueChargeKind(entity);
         return;
      }

      CompoundTag data = entity.getPersistentData();
      data.m_128405_(KEY_STARTED_CHARGE_SKILL, skillId);
      data.m_128379_(KEY_STARTED_CHARGE_PHYSICAL, physicalCharge);
   }

   /**
    * Does nothing on null and removes both marker keys together.
    */
   public static void clearStartedTechniqueChargeKind(@Nullable Entity entity) {
      if (entity == null) {
         return;
      }

      CompoundTag data = entity.getPersistentData();
      data.m_128473_(KEY_STARTED_CHARGE_SKILL);
      data.m_128473_(KEY_STARTED_CHARGE_PHYSICAL);
   }

   static boolean didVisibleHealthDecreaseEnough(double oldHealth, double currentHealth) {
      // A NaN or infinite health on either side returns false; for example, 10.0 to NaN never
      // cancels.
      return Double.isFinite(oldHealth)
         && Double.isFinite(currentHealth)
         && oldHealth - currentHealth >= MIN_VISIBLE_HEALTH_LOSS;
   }

   private static boolean isCancellableTechnique(LivingEntity livingEntity) {
      // Gathers the live effect, skill, player-variable and marker state and passes it to the
      // overload that takes plain values.
      return isCancellableTechnique(
         livingEntity.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get()),
         livingEntity.getPersistentData().m_128459_("skill"),
         isPhysicalAttack(livingEntity),
         isCurrentStartedPhysicalTechniqueCharge(livingEntity),
         livingEntity.m_21023_(JujutsucraftModMobEffects.COOLDOWN_TIME_COMBAT.get()));
   }

   private static boolean isCurrentStartedPhysicalTechniqueCharge(LivingEntity livingEntity) {
      // The marker counts only while the effect is active and its stored id equals the current
      // skill id; a stored 205 with a current 206 gives false.
      if (livingEntity == null
            || !livingEntity.m_21023_(JujutsucraftModMobEffects.CURSED_TECHNIQUE.get())) {
         return false;
      }

      int skillId = JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(livingEntity);
      if (skillId <= 0) {
         return false;
      }

      CompoundTag data = livingEntity.getPersistentData();
      return data.m_128471_(KEY_STARTED_CHARGE_PHYSICAL)
         && data.m_128451_(KEY_STARTED_CHARGE_SKILL) == skillId;
   }

   private static boolean isPhysicalAttack(Entity entity) {
      JujutsucraftModVariables.PlayerVariables playerVariables = JjaJujutsucraftRuntimeApi.jjaGetPlayerVariables(entity);
      // Entities without player variables are treated as not making a physical attack.
      return playerVariables != null && playerVariables.PhysicalAttack;
   }

   static boolean isCancellableTechnique(boolean cursedTechnique, double skill, boolean physicalAttack,
                                         boolean startedPhysicalTechniqueCharge, boolean combatCooldown) {
      // The skill value is rounded, so 0.4 becomes 0 and 12.6 becomes 13. Combat cooldown blocks
      // cancellation first; with no effect and skill 0 there is nothing to cancel; with skill 0
      // the physical-attack flag decides; otherwise only a started physical charge protects the
      // skill.
      int skillId = (int) Math.round(skill);
      if (combatCooldown) {
         return false;
      }
      if (!cursedTechnique && skillId == 0) {
         return false;
      }
      if (skillId == 0) {
         return !physicalAttack;
      }
      return !startedPhysicalTechniqueCharge;
   }

   /**
    * Shorter overloads pass false for each argument they leave out.
    */
   static boolean isCancellableTechnique(boolean cursedTechnique, double skill, boolean physicalAttack,
                                         boolean startedPhysicalTechniqueCharge) {
      return isCancellableTechnique(cursedTechnique, skill, physicalAttack, startedPhysicalTechniqueCharge, false);
   }

   static boolean isCancellableTechnique(boolean cursedTechnique, double skill, boolean physicalAttack) {
      return isCancellableTechnique(cursedTechnique, skill, physicalAttack, false);
   }
}
