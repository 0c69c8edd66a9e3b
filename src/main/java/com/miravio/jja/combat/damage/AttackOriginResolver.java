/*
 * Decides which kind of attack an entity's damage comes from: physical, domain, manual technique,
 * projectile technique or unknown. resolve prefers an origin already persisted through
 * AttackOriginStore. Only when that stored origin is UNKNOWN does it fall back to resolveDirect,
 * which combines persistent-data flags, the active AttackExecutionScopes and the current skill ID.
 * For spawned entities, resolveSpawned classifies from the source, and writeSpawned stamps or
 * clears the result on the spawned entity so its later hits resolve through the stored path.
 */
package com.miravio.jja.combat.damage;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

final class AttackOriginResolver {
    private AttackOriginResolver() {
    }

    public static JjaTechniqueAttackOrigin resolve(@Nullable Entity entity) {
        JjaTechniqueAttackOrigin stored = AttackOriginStore.origin(entity);
        return stored == JjaTechniqueAttackOrigin.UNKNOWN ? resolveDirect(entity) : stored;
    }

    /**
     * A stored skill ID wins over the one from AttackOriginContext. During a basic physical
     * emission the result is forced to 0, which is below the manual-technique threshold of 100.
     */
    public static int skillId(@Nullable Entity entity) {
        if (entity == null) {
            return 0;
        }
        if (AttackExecutionScopes.isBasicPhysicalEmissionActive(entity)) {
            return 0;
        }
        return AttackOriginStore.hasSkillId(entity)
                ? AttackOriginStore.skillId(entity)
                : AttackOriginContext.currentSkillId(entity);
    }

    /**
     * Passes the combined skillId (stored or from context) to the boolean overload, so a persisted
     * skill ID can still make the hit physical.
     */
    public static JjaTechniqueAttackOrigin resolveDirect(@Nullable Entity entity) {
        return entity == null
                ? JjaTechniqueAttackOrigin.UNKNOWN
                : resolveDirect(
                        entity.getPersistentData().m_128471_("DomainAttack"),
                        AttackExecutionScopes.isDomainActive(entity),
                        entity.getPersistentData().m_128471_("attack"),
                        isPhysicalAttackActive(entity),
                        AttackExecutionScopes.isManualTechniqueActive(entity),
                        AttackExecutionScopes.isPhysicalActive(entity),
                        skillId(entity));
    }

    /**
     * The order of checks sets priority: any physical signal beats an active domain scope, which
     * beats manual technique. For example, physicalScope and domainScope both true gives PHYSICAL.
     * MANUAL_CT needs the attack flag, the manual scope and a non-physical skill ID of 100 or
     * more, all at once.
     */
    static JjaTechniqueAttackOrigin resolveDirect(
            boolean domainAttack,
            boolean domainScope,
            boolean attackFlag,
            boolean physicalAttack,
            boolean manualScope,
            boolean physicalScope,
            int skillId) {
        if (physicalScope || physicalAttack || isPhysicalTechniqueSkill(skillId)) {
            return JjaTechniqueAttackOrigin.PHYSICAL;
        }
        if (domainScope) {
            return JjaTechniqueAttackOrigin.DOMAIN;
        }
        return attackFlag && manualScope && isManualTechniqueExecutionCandidate(physicalAttack, skillId)
                ? JjaTechniqueAttackOrigin.MANUAL_CT
                : JjaTechniqueAttackOrigin.UNKNOWN;
    }

    /**
     * Assumes a non-physical source with the manual scope active, leaving only the technique flag
     * and the skill value to decide.
     */
    public static JjaTechniqueAttackOrigin resolveSpawned(boolean sourceHasTechnique, double sourceSkillValue) {
        return resolveSpawned(sourceHasTechnique, false, true, sourceSkillValue);
    }

    public static JjaTechniqueAttackOrigin resolveSpawned(
            boolean sourceHasTechnique,
            boolean sourcePhysicalAttack,
            double sourceSkillValue) {
        return resolveSpawned(sourceHasTechnique, sourcePhysicalAttack, true, sourceSkillValue);
    }

    /**
     * The skill value is rounded to the nearest int before the threshold check, so 99.5 becomes
     * 100 and passes, while 0.01 becomes 0 and gives UNKNOWN.
     */
    static JjaTechniqueAttackOrigin resolveSpawned(
            boolean sourceHasTechnique,
            boolean sourcePhysicalAttack,
            boolean manualScope,
            double sourceSkillValue) {
        int sourceSkillId = (int) Math.round(sourceSkillValue);
        return sourceHasTechnique
                        && manualScope
                        && isManualTechniqueExecutionCandidate(sourcePhysicalAttack, sourceSkillId)
                ? JjaTechniqueAttackOrigin.PROJECTILE_CT
                : JjaTechniqueAttackOrigin.UNKNOWN;
    }

    /**
     * An active basic physical emission on the source yields PHYSICAL before any technique check.
     * Otherwise the physical flag combines the physical scope with the source's physical-technique
     * state.
     */
    public static JjaTechniqueAttackOrigin resolveSpawned(@Nullable Entity source, boolean sourceHasTechnique) {
        if (source == null) {
            return JjaTechniqueAttackOrigin.UNKNOWN;
        }
        if (AttackExecutionScopes.isBasicPhysicalEmissionActive(source)) {
            return JjaTechniqueAttackOrigin.PHYSICAL;
        }
        return resolveSpawned(
                sourceHasTechnique,
                AttackExecutionScopes.isPhysicalActive(source) || isPhysicalTechniqueAttack(source),
                AttackExecutionScopes.isManualTechniqueActive(source),
                AttackOriginContext.currentSkill(source));
    }

    /**
     * UNKNOWN clears the spawned entity's stored origin instead of writing, since
     * AttackOriginStore.write ignores UNKNOWN and a leftover origin would otherwise keep deciding
     * resolve for that entity.
     */
    public static void writeSpawned(@Nullable Entity source, @Nullable Entity spawned, boolean sourceHasTechnique) {
        if (source == null || spawned == null) {
            return;
        }
        JjaTechniqueAttackOrigin origin = resolveSpawned(source, sourceHasTechnique);
        if (origin == JjaTechniqueAttackOrigin.UNKNOWN) {
            AttackOriginStore.clear(spawned);
        } else {
            AttackOriginStore.write(spawned, origin, skillId(source), resolveOwnerUuid(source));
        }
    }

    public static boolean isManualTechniqueDamage(@Nullable Entity entity) {
        JjaTechniqueAttackOrigin origin = resolve(entity);
        return origin == JjaTechniqueAttackOrigin.MANUAL_CT
                || origin == JjaTechniqueAttackOrigin.PROJECTILE_CT;
    }

    public static boolean isPhysicalDamage(@Nullable Entity entity) {
        return resolve(entity) == JjaTechniqueAttackOrigin.PHYSICAL;
    }

    /**
     * True for MANUAL_CT and PROJECTILE_CT origins alike.
     */
    public static boolean canBypassInfinityAsTechnique(@Nullable Entity attacker) {
        return isManualTechniqueDamage(attacker);
    }

    /**
     * The source's two entity accessors are each compared by reference with the attacker. If
     * either returns another entity or null, the answer is false.
     */
    public static boolean canMarkKenjakuTakeoverBody(@Nullable Entity attacker, @Nullable DamageSource source) {
        return attacker != null
                && source != null
                && source.m_7639_() == attacker
                && source.m_7640_() == attacker;
    }

    static boolean isManualTechniqueExecutionCandidate(@Nullable Entity entity) {
        return entity != null
                && isManualTechniqueExecutionCandidate(isPhysicalTechniqueAttack(entity), AttackOriginContext.currentSkillId(entity));
    }

    /**
     * For example, skill 150 that is not physical qualifies, while skill 50 or any physical skill
     * does not.
     */
    static boolean isManualTechniqueExecutionCandidate(boolean physicalAttack, int skillId) {
        return skillId >= 100 && !isPhysicalTechniqueAttack(physicalAttack, skillId);
    }

    private static boolean isPhysicalTechniqueAttack(@Nullable Entity entity) {
        return isPhysicalTechniqueAttack(isPhysicalAttackActive(entity), AttackOriginContext.currentSkillId(entity));
    }

    private static boolean isPhysicalAttackActive(@Nullable Entity entity) {
        return AttackOriginContext.isPhysicalAttack(entity);
    }

    private static boolean isPhysicalTechniqueAttack(boolean physicalAttack, int skillId) {
        return physicalAttack || isPhysicalTechniqueSkill(skillId);
    }

    private static boolean isPhysicalTechniqueSkill(int skillId) {
        return PhysicalAttackSkillClassification.isPhysicalTechniqueSkill(skillId);
    }

    @Nullable
    private static UUID resolveOwnerUuid(Entity source) {
        try {
            String owner = AttackOriginContext.ownerUuid(source);
            return owner == null || owner.isBlank() ? source.m_20148_() : UUID.fromString(owner);
        } catch (IllegalArgumentException ignored) {
            return source.m_20148_();
        }
    }
}
