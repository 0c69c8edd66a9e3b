/*
 * Classifies attacks for damage handling: whether an attack counts as a slash, and whether it
 * bypasses domain amplification reduction. Both checks look at the attacking entity and then, when
 * it differs, at its root living owner resolved through the runtime API. Slash detection accepts
 * slash projectile and summon classes, a fixed set of slash technique skills, or a slash weapon in
 * the main hand used with no skill or with a physical attack skill. Domain bypass depends on a
 * skill list, part of which is gated by Rika or non-technique energy wave sources.
 */
package com.miravio.jja.feature.combat.damage;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.jja.technique.shared.activation.PlayerHandStateRules;
import com.miravio.jja.feature.jja.traits.twinnedbody.TwinnedBodyEffectiveMainHandService;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.entity.BulletKitchenKnifeEntity;
import net.mcreator.jujutsucraft.entity.BulletKnifeEntity;
import net.mcreator.jujutsucraft.entity.CursedSpiritGrade01Entity;
import net.mcreator.jujutsucraft.entity.DivineDogBlackEntity;
import net.mcreator.jujutsucraft.entity.DivineDogTotalityEntity;
import net.mcreator.jujutsucraft.entity.DivineDogWhiteEntity;
import net.mcreator.jujutsucraft.entity.EntityAttackSlashEntity;
import net.mcreator.jujutsucraft.entity.EntitySlashEntity;
import net.mcreator.jujutsucraft.entity.MechamaruEntity;
import net.mcreator.jujutsucraft.entity.ProjectileSlashEntity;
import net.mcreator.jujutsucraft.entity.Rika2Entity;
import net.mcreator.jujutsucraft.entity.RikaEntity;
import net.mcreator.jujutsucraft.init.JujutsucraftModEntities;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class JjaAttackDamageTypeResolver {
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
    private static final int GRANITE_BLAST_SKILL = 1205;
    private static final int GRANITE_BLAST_CHARGED_SKILL = 1206;
    private static final int GRANITE_BLAST_FAST_SKILL = 1207;
    private static final int ENERGY_WAVE_1_SKILL = 1;
    private static final int ENERGY_WAVE_2_SKILL = 2;
    /**
     * Inclusive range 4200 to 4206 of physical attack skills; a held slash weapon still makes an
     * attack with one of these skills a slash.
     */
    private static final int PHYSICAL_ATTACK_SKILL_MIN = 4200;
    private static final int PHYSICAL_ATTACK_SKILL_MAX = 4206;

    private JjaAttackDamageTypeResolver() {
    }

    /**
     * The damage source's direct and causing entities are used only when the explicit arguments
     * are null; the attack is a slash if either resolved entity qualifies.
     */
    public static boolean isSlashAttack(@Nullable DamageSource damageSource, @Nullable Entity immediateSourceEntity,
            @Nullable Entity sourceEntity) {
        Entity directSource = immediateSourceEntity != null
                ? immediateSourceEntity
                : (damageSource == null ? null : damageSource.m_7640_());
        Entity attacker = sourceEntity != null ? sourceEntity : (damageSource == null ? null : damageSource.m_7639_());
        return isSlashAttack(directSource) || isSlashAttack(attacker);
    }

    public static boolean isSlashAttack(@Nullable Entity attackSource) {
        if (attackSource == null) {
            return false;
        }

        int attackSkillId = JjaCombatDamageApi.resolveAttackSkillId(attackSource);
        if (isSlashEntity(attackSource) || isSlashTechniqueSkill(attackSkillId)
                || isSlashHeldItemAttack(attackSource, attackSkillId)) {
            return true;
        }

        // Reached only when the entity's own class, skill id and held item all failed; an attack
        // classified as basic physical is decided on the entity alone and never inherits slash
        // status from its owner.
        if (JjaCombatDamageApi.resolveAttackOrigin(attackSource) == JjaTechniqueAttackOrigin.BASIC_PHYSICAL) {
            return false;
        }

        // The owner check uses only class and skill id, not the owner's held item, and is skipped
        // when the owner resolves to the source itself.
        Entity rootOwner = resolveRootLivingOwner(attackSource);
        return rootOwner != null && rootOwner != attackSource
                && (isSlashEntity(rootOwner) || isSlashTechniqueSkill(JjaCombatDamageApi.resolveAttackSkillId(rootOwner)));
    }

    /**
     * The damage source argument is ignored; only the attacking entity decides.
     */
    public static boolean bypassesDomainAmplificationReduction(@Nullable DamageSource damageSource,
            @Nullable Entity attackSource) {
        return bypassesDomainAmplificationReduction(attackSource);
    }

    public static boolean bypassesDomainAmplificationReduction(@Nullable Entity attackSource) {
        if (attackSource == null) {
            return false;
        }

        // The attacker's own current skill id is tested first against the attacker itself.
        int attackSkillId = (int) JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(attackSource);
        if (isDomainAmplificationBypassingContext(attackSource, attackSkillId)) {
            return true;
        }

        // The owner is tried with the attacker's skill id and then with its own. Example: an
        // entity with skill 12 that is not a Rika source can still bypass if its owner is a Rika
        // entity, since the Rika test then runs on the owner with id 12.
        Entity rootOwner = resolveRootLivingOwner(attackSource);
        return rootOwner != null && rootOwner != attackSource
                && (isDomainAmplificationBypassingContext(rootOwner, attackSkillId)
                || isDomainAmplificationBypassingContext(rootOwner, (int) JjaJujutsucraftRuntimeApi.jjaGetCurrentSkillId(rootOwner)));
    }

    /**
     * Order of checks: 154 returns false first; the granite blast, Geto uzumaki and Hanami ids
     * always bypass; Rika ids 12 and 13 bypass only for a Rika pure love source; energy wave ids 1
     * and 2 only for a non-technique energy wave source. Example: skill 1 from a Mechamaru source
     * returns true, while skill 2 from it returns false.
     */
    public static boolean isDomainAmplificationBypassingSkill(int skillId, boolean rikaPureLoveSource,
            boolean nonTechniqueEnergyWaveSource) {
        if (skillId == GRADE18_FOREST_ENERGY_WAVE_SKILL) {
            return false;
        }

        if (skillId == GRANITE_BLAST_SKILL || skillId == GRANITE_BLAST_CHARGED_SKILL
                || skillId == GRANITE_BLAST_FAST_SKILL) {
            return true;
        }

        if (skillId == GETO_UZUMAKI_1_SKILL || skillId == GETO_UZUMAKI_2_SKILL) {
            return true;
        }

        if (skillId == HANAMI_FLOWER_OFFERING_SKILL) {
            return true;
        }

        if (rikaPureLoveSource && (skillId == RIKA_PURE_LOVE_SKILL || skillId == RIKA_BLAST_SKILL)) {
            return true;
        }

        return nonTechniqueEnergyWaveSource && (skillId == ENERGY_WAVE_1_SKILL || skillId == ENERGY_WAVE_2_SKILL);
    }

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

    /**
     * The slash projectile and slash entity classes, the divine dog summons and the knife bullets
     * all count as slash attackers regardless of skill.
     */
    private static boolean isSlashEntity(Entity entity) {
        return entity instanceof ProjectileSlashEntity
                || entity instanceof EntitySlashEntity
                || entity instanceof EntityAttackSlashEntity
                || entity instanceof DivineDogWhiteEntity
                || entity instanceof DivineDogBlackEntity
                || entity instanceof DivineDogTotalityEntity
                || entity instanceof BulletKnifeEntity
                || entity instanceof BulletKitchenKnifeEntity;
    }

    /**
     * Only living entities can hold a weapon. A positive skill id outside 4200 to 4206 rules the
     * held item out; a skill id of 0 or below, or a physical attack skill, lets the main-hand
     * check through the twinned body service decide.
     */
    private static boolean isSlashHeldItemAttack(Entity attackSource, int skillId) {
        if (!(attackSource instanceof LivingEntity livingEntity)) {
            return false;
        }
        if (skillId > 0 && !isPhysicalAttackSkill(skillId)) {
            return false;
        }
        return TwinnedBodyEffectiveMainHandService.hasMatching(livingEntity,
                JjaAttackDamageTypeResolver::isSlashWeapon);
    }

    private static boolean isPhysicalAttackSkill(int skillId) {
        return skillId >= PHYSICAL_ATTACK_SKILL_MIN && skillId <= PHYSICAL_ATTACK_SKILL_MAX;
    }

    private static boolean isSlashWeapon(ItemStack stack) {
        return PlayerHandStateRules.isSlashWeapon(stack);
    }

    private static boolean isDomainAmplificationBypassingContext(Entity source, int skillId) {
        return isDomainAmplificationBypassingSkill(skillId, isRikaPureLoveSource(source),
                isNonTechniqueEnergyWaveSource(source, skillId));
    }

    private static boolean isNonTechniqueEnergyWaveSource(Entity source, int skillId) {
        return (source instanceof CursedSpiritGrade01Entity && (skillId == ENERGY_WAVE_1_SKILL || skillId == ENERGY_WAVE_2_SKILL))
                || (source instanceof MechamaruEntity && skillId == ENERGY_WAVE_1_SKILL);
    }

    /**
     * Rika entity classes and the pure love cannon entity type count directly; otherwise the root
     * living owner must be a Rika entity.
     */
    private static boolean isRikaPureLoveSource(Entity attackSource) {
        if (attackSource instanceof RikaEntity || attackSource instanceof Rika2Entity) {
            return true;
        }

        if (attackSource.m_6095_() == JujutsucraftModEntities.PURE_LOVE_CANNON.get()) {
            return true;
        }

        Entity owner = resolveRootLivingOwner(attackSource);
        return owner instanceof RikaEntity || owner instanceof Rika2Entity;
    }

    /**
     * Returns null without calling the resolver when m_9236_ returns null.
     */
    @Nullable
    private static Entity resolveRootLivingOwner(Entity entity) {
        return entity.m_9236_() == null ? null : JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(entity.m_9236_(), entity);
    }
}
