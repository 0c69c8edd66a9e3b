/*
 * Decides whether a hit counts as a slash attack and whether it bypasses the domain-amplification
 * damage reduction. Both decisions use fixed skill-id sets plus entity facts from
 * AttackClassificationContext and AttackOriginContext. Both look first at the attacking entity and
 * then, when it differs, at its root living owner, so an entity acting for an owner can take on
 * the owner's classification. Slash checks read skill ids through AttackOriginResolver, while the
 * bypass check reads the current skill id from AttackOriginContext.
 */
package com.miravio.jja.combat.damage;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Classifies attacks as slash attacks and as domain-amplification reduction bypasses. */
final class AttackDamageClassification {
    public static final int RIKA_PURE_LOVE_SKILL = 12;
    public static final int RIKA_BLAST_SKILL = 13;
    public static final int SUKUNA_DISMANTLE_SKILL = 105;
    public static final int SUKUNA_CLEAVE_SKILL = 106;
    public static final int SUKUNA_COMBO_1_SKILL = 111;
    public static final int SUKUNA_COMBO_2_SKILL = 112;
    public static final int SUKUNA_COMBO_3_SKILL = 113;
    public static final int GRADE18_FOREST_ENERGY_WAVE_SKILL = 154;
    public static final int HANAMI_FLOWER_OFFERING_SKILL = 1415;
    public static final int GETO_UZUMAKI_1_SKILL = 1815;
    public static final int GETO_UZUMAKI_2_SKILL = 1816;
    public static final int MAHORAGA_WORLD_CUT_SKILL = 2108;
    public static final int REGGIE_KITCHEN_KNIFE_SKILL = 4405;

    /**
     * The granite blast ids only feed the bypass check, and the energy-wave ids 1 and 2 bypass
     * only when the source is also a non-technique energy-wave source.
     */
    private static final int GRANITE_BLAST_SKILL = 1205;
    private static final int GRANITE_BLAST_CHARGED_SKILL = 1206;
    private static final int GRANITE_BLAST_FAST_SKILL = 1207;
    private static final int ENERGY_WAVE_1_SKILL = 1;
    private static final int ENERGY_WAVE_2_SKILL = 2;

    private AttackDamageClassification() {}

    public static boolean isSlashAttack(
            @Nullable DamageSource damageSource,
            @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity) {
        // Explicit entity arguments win. The damage source's m_7640_ and m_7639_ entities fill in
        // only when the matching argument is null, and a null damage source leaves that side null.
        Entity directSource = immediateSourceEntity != null
                ? immediateSourceEntity
                : damageSource == null ? null : damageSource.m_7640_();
        Entity attacker = sourceEntity != null
                ? sourceEntity
                : damageSource == null ? null : damageSource.m_7639_();
        return isSlashAttack(directSource) || isSlashAttack(attacker);
    }

    public static boolean isSlashAttack(@Nullable Entity attackSource) {
        if (attackSource == null) {
            return false;
        }
        int attackSkillId = AttackOriginResolver.skillId(attackSource);
        // Physical-origin hits of Sukuna's combo skills are not slash attacks.
        if (physicalOriginOverridesSukunaComboSlash(
                AttackOriginResolver.isPhysicalDamage(attackSource), attackSkillId)) {
            return false;
        }

        // Reached only when the combo override did not apply, so a physical hit with skill 111 to
        // 113 never gets here, even from a slash entity or one holding a slash weapon.
        if (isSlashEntity(attackSource)
                || isSlashTechniqueSkill(attackSkillId)
                || isSlashHeldItemAttack(attackSource, attackSkillId)) {
            return true;
        }

        // Physical-origin hits stop here, so an owner's traits never turn a physical hit into a
        // slash.
        if (AttackOriginResolver.isPhysicalDamage(attackSource)) {
            return false;
        }

        // The owner must differ from the source so the same entity is not checked twice. Only the
        // owner's slash-entity flag and its own skill id count, not its held weapon.
        Entity rootOwner = resolveRootLivingOwner(attackSource);
        return rootOwner != null
                && rootOwner != attackSource
                && (isSlashEntity(rootOwner)
                || isSlashTechniqueSkill(AttackOriginResolver.skillId(rootOwner)));
    }

    /**
     * The damage source is ignored; the result depends only on the attack source.
     */
    public static boolean bypassesDomainAmplificationReduction(
            @Nullable DamageSource damageSource, @Nullable Entity attackSource) {
        return bypassesDomainAmplificationReduction(attackSource);
    }

    public static boolean bypassesDomainAmplificationReduction(@Nullable Entity attackSource) {
        if (attackSource == null) {
            return false;
        }
        // The skill id comes from AttackOriginContext.currentSkillId, not from
        // AttackOriginResolver as in the slash check.
        int attackSkillId = AttackOriginContext.currentSkillId(attackSource);
        if (isDomainAmplificationBypassingContext(attackSource, attackSkillId)) {
            return true;
        }

        // The owner is tested with the attacking entity's skill id and again with its own current
        // skill id, so either can grant the bypass. For example, an owner currently on skill 1815
        // bypasses even if the attacking entity's id matches nothing.
        Entity rootOwner = resolveRootLivingOwner(attackSource);
        return rootOwner != null
                && rootOwner != attackSource
                && (isDomainAmplificationBypassingContext(rootOwner, attackSkillId)
                || isDomainAmplificationBypassingContext(
                        rootOwner, AttackOriginContext.currentSkillId(rootOwner)));
    }

    /**
     * Besides the 154 exclusion, 1205 to 1207, 1815, 1816 and 1415 always bypass. 12 and 13 need
     * rikaPureLoveSource, and 1 and 2 need nonTechniqueEnergyWaveSource, so skill 12 with
     * rikaPureLoveSource false returns false.
     */
    public static boolean isDomainAmplificationBypassingSkill(
            int skillId, boolean rikaPureLoveSource, boolean nonTechniqueEnergyWaveSource) {
        // The grade-18 forest energy wave never bypasses the reduction.
        if (skillId == GRADE18_FOREST_ENERGY_WAVE_SKILL) {
            return false;
        }
        if (skillId == GRANITE_BLAST_SKILL
                || skillId == GRANITE_BLAST_CHARGED_SKILL
                || skillId == GRANITE_BLAST_FAST_SKILL) {
            return true;
        }
        if (skillId == GETO_UZUMAKI_1_SKILL || skillId == GETO_UZUMAKI_2_SKILL) {
            return true;
        }
        if (skillId == HANAMI_FLOWER_OFFERING_SKILL) {
            return true;
        }
        return (rikaPureLoveSource
                && (skillId == RIKA_PURE_LOVE_SKILL || skillId == RIKA_BLAST_SKILL))
                || (nonTechniqueEnergyWaveSource
                && (skillId == ENERGY_WAVE_1_SKILL || skillId == ENERGY_WAVE_2_SKILL));
    }

    /**
     * These seven ids count as slash techniques whatever the entity: 105, 106, 111 to 113, 2108
     * and 4405.
     */
    static boolean isSlashTechniqueSkill(int skillId) {
        return switch (skillId) {
            case SUKUNA_DISMANTLE_SKILL,
                    SUKUNA_CLEAVE_SKILL,
                    SUKUNA_COMBO_1_SKILL,
                    SUKUNA_COMBO_2_SKILL,
                    SUKUNA_COMBO_3_SKILL,
                    MAHORAGA_WORLD_CUT_SKILL,
                    REGGIE_KITCHEN_KNIFE_SKILL -> true;
            default -> false;
        };
    }

    static boolean physicalOriginOverridesSukunaComboSlash(
            boolean physicalOrigin, int skillId) {
        return physicalOrigin && isSukunaComboSkill(skillId);
    }

    private static boolean isSukunaComboSkill(int skillId) {
        return skillId == SUKUNA_COMBO_1_SKILL
                || skillId == SUKUNA_COMBO_2_SKILL
                || skillId == SUKUNA_COMBO_3_SKILL;
    }

    private static boolean isSlashEntity(Entity entity) {
        return AttackClassificationContext.isSlashEntity(entity);
    }

    /**
     * Only living entities qualify. A positive id outside 4200 to 4206 blocks the weapon check,
     * while id 0, negative ids and 4200 to 4206 fall through to hasSlashWeapon. So skill 4203
     * checks the weapon and 4207 returns false.
     */
    private static boolean isSlashHeldItemAttack(Entity attackSource, int skillId) {
        if (attackSource instanceof LivingEntity livingEntity) {
            if (skillId > 0 && !isPhysicalAttackSkill(skillId)) {
                return false;
            }
            return AttackClassificationContext.hasSlashWeapon(livingEntity);
        }
        return false;
    }

    private static boolean isPhysicalAttackSkill(int skillId) {
        return skillId >= 4200 && skillId <= 4206;
    }

    /**
     * Both source flags are queried on every call, even for ids whose result ignores them, so any
     * bypass check needs AttackClassificationContext installed.
     */
    private static boolean isDomainAmplificationBypassingContext(
            Entity source, int skillId) {
        return isDomainAmplificationBypassingSkill(
                skillId,
                isRikaPureLoveSource(source),
                isNonTechniqueEnergyWaveSource(source, skillId));
    }

    private static boolean isNonTechniqueEnergyWaveSource(
            Entity source, int skillId) {
        return AttackClassificationContext.isNonTechniqueEnergyWaveSource(source, skillId);
    }

    private static boolean isRikaPureLoveSource(Entity attackSource) {
        return AttackClassificationContext.isRikaPureLoveSource(attackSource);
    }

    @Nullable
    private static Entity resolveRootLivingOwner(Entity entity) {
        return AttackOriginContext.rootLivingOwner(entity);
    }
}
