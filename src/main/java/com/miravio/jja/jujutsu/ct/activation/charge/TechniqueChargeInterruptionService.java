/*
 * Decides whether a drop in health should interrupt a living entity's technique charge and, if so,
 * clears that charge. The health-loss check gates cancelCurrentTechniqueCharge, which reads effect
 * flags, the "skill" value and the player PhysicalAttack flag and passes them to the pure
 * isCancellableTechnique rule. recordStartedTechniqueChargeKind stores the skill id and a physical
 * flag when a charge starts. A charge counts as physical only while that stored id still matches
 * the current skill id. Cancelling removes the cursed technique effect, resets combat counters,
 * zeroes "skill", clears PRESS_Z and wipes the stored charge kind.
 */
package com.miravio.jja.jujutsu.ct.activation.charge;

import com.miravio.jja.combat.jjc.JjcCombatState;
import com.miravio.jja.jujutsu.ct.activation.TechniqueActivationEntityData;
import com.miravio.jja.jujutsu.ct.jjc.JjcTechniqueState;
import com.miravio.jja.player.jjc.JjcPlayerState;
import com.miravio.jja.player.jjc.JjcPlayerStates;
import com.miravio.jja.world.jjc.content.JjcEffect;
import com.miravio.jja.world.jjc.content.JjcEffects;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class TechniqueChargeInterruptionService {
    /**
     * A loss of exactly this amount counts: 20 to 19 interrupts, 20 to 19.5 does not.
     */
    private static final double MIN_VISIBLE_HEALTH_LOSS = 1.0D;
    private static final String KEY_STARTED_CHARGE_SKILL = "jjaStartedTechniqueChargeSkill";
    private static final String KEY_STARTED_CHARGE_PHYSICAL = "jjaStartedTechniqueChargePhysical";

    private TechniqueChargeInterruptionService() {
    }

    public static boolean cancelCurrentTechniqueChargeAfterVisibleHealthLoss(@Nullable Entity target, double oldHealth, double currentHealth) {
        if (!didVisibleHealthDecreaseEnough(oldHealth, currentHealth)) {
            return false;
        }
        return cancelCurrentTechniqueCharge(target);
    }

    public static boolean cancelCurrentTechniqueCharge(@Nullable Entity target) {
        if (!(target instanceof LivingEntity livingEntity) || livingEntity.m_9236_().m_5776_()) {
            return false;
        }
        // Checked before any state is removed, since the check reads the same effect and "skill"
        // value that the steps below clear.
        if (!isCancellableTechnique(livingEntity)) {
            return false;
        }

        livingEntity.m_21195_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE));
        JjcCombatState.resetCounters(livingEntity);
        livingEntity.getPersistentData().m_128347_("skill", 0.0D);
        livingEntity.getPersistentData().m_128379_("PRESS_Z", false);
        // Clearing the stored kind stops a later charge of the same skill from being treated as
        // physical.
        clearStartedTechniqueChargeKind(livingEntity);
        return true;
    }

    public static void recordStartedTechniqueChargeKind(@Nullable Entity entity, boolean physicalCharge) {
        int skillId = JjcTechniqueState.currentSkillId(entity);
        // A null entity or a skill id of zero or below clears any earlier record, so an old entry
        // cannot match a later skill.
        if (entity == null || skillId <= 0) {
            clearStartedTechniqueChargeKind(entity);
            return;
        }
        CompoundTag data = entity.getPersistentData();
        EntityPersistentData.set(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_SKILL, Integer.valueOf(skillId));
        EntityPersistentData.set(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_PHYSICAL, Boolean.valueOf(physicalCharge));
    }

    public static void clearStartedTechniqueChargeKind(@Nullable Entity entity) {
        if (entity == null) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        EntityPersistentData.clear(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_SKILL);
        EntityPersistentData.clear(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_PHYSICAL);
    }

    static boolean didVisibleHealthDecreaseEnough(double oldHealth, double currentHealth) {
        // NaN or infinite health values never count as a loss.
        if (!Double.isFinite(oldHealth) || !Double.isFinite(currentHealth)) {
            return false;
        }
        return oldHealth - currentHealth >= MIN_VISIBLE_HEALTH_LOSS;
    }

    private static boolean isCancellableTechnique(LivingEntity livingEntity) {
        return isCancellableTechnique(
                livingEntity.m_21023_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE)),
                livingEntity.getPersistentData().m_128459_("skill"),
                isPhysicalAttack(livingEntity),
                isCurrentStartedPhysicalTechniqueCharge(livingEntity),
                livingEntity.m_21023_(JjcEffects.get(JjcEffect.COOLDOWN_TIME_COMBAT))
        );
    }

    private static boolean isCurrentStartedPhysicalTechniqueCharge(LivingEntity livingEntity) {
        if (livingEntity == null || !livingEntity.m_21023_(JjcEffects.get(JjcEffect.CURSED_TECHNIQUE))) {
            return false;
        }

        int skillId = JjcTechniqueState.currentSkillId(livingEntity);
        if (skillId <= 0) {
            return false;
        }

        CompoundTag data = livingEntity.getPersistentData();
        // Both the physical flag and a matching skill id are needed; a record left by a different
        // skill does not count.
        return EntityPersistentData.get(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_PHYSICAL)
                && EntityPersistentData.get(data, TechniqueActivationEntityData.STARTED_TECHNIQUE_CHARGE_SKILL) == skillId;
    }

    private static boolean isPhysicalAttack(Entity entity) {
        JjcPlayerState playerVariables = JjcPlayerStates.find(entity);
        return playerVariables != null && playerVariables.PhysicalAttack;
    }

    static boolean isCancellableTechnique(
            boolean cursedTechnique,
            double skill,
            boolean physicalAttack,
            boolean startedPhysicalTechniqueCharge,
            boolean combatCooldown
    ) {
        // The stored value is rounded, so 0.4 acts as no skill and 2.6 as skill 3.
        int skillId = (int) Math.round(skill);
        // A combat cooldown blocks cancelling in every case.
        if (combatCooldown) {
            return false;
        }
        // Without the effect and with no skill, nothing is charging.
        if (!cursedTechnique && skillId == 0) {
            return false;
        }
        if (skillId == 0) {
            // With the effect but no skill id, only a non-physical attack state can be cancelled.
            return !physicalAttack;
        }
        // A nonzero skill is cancellable unless its charge was recorded as physical.
        return !startedPhysicalTechniqueCharge;
    }

    /**
     * Shorter overloads pass false for each flag they omit.
     */
    static boolean isCancellableTechnique(
            boolean cursedTechnique,
            double skill,
            boolean physicalAttack,
            boolean startedPhysicalTechniqueCharge
    ) {
        return isCancellableTechnique(cursedTechnique, skill, physicalAttack, startedPhysicalTechniqueCharge, false);
    }

    static boolean isCancellableTechnique(boolean cursedTechnique, double skill, boolean physicalAttack) {
        return isCancellableTechnique(cursedTechnique, skill, physicalAttack, false);
    }
}
