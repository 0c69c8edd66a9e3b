/*
 * Decides whether a domain's sure-hit skips Guard mitigation, returning raw instead of guarded
 * damage when it does. Up to three candidate attackers are tested: the given source entity and the
 * damage source's two entities, each skipped when it matches one already tested. A candidate
 * qualifies only if its attack origin is DOMAIN and DomainSureHitPolicy allows the sure-hit
 * against the target for the candidate's root owner.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftDataAccess;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainSureHitGuardMitigationService {
    private DomainSureHitGuardMitigationService() {
    }

    public static double resolveGuardMitigatedDamage(boolean trueDomainSureHit,
            double guardedDamage,
            double rawDamage) {
        return trueDomainSureHit ? rawDamage : guardedDamage;
    }

    /**
     * Candidates are tried in order, and the first one that qualifies ends the check. A
     * damage-source entity is re-tested only when it differs from earlier candidates by identity
     * or by m_20148_ value, so the same attacker is not run through the policy twice.
     */
    public static boolean shouldBypassGuardMitigation(@Nullable LevelAccessor world,
            @Nullable DamageSource damageSource,
            @Nullable Entity sourceEntity,
            @Nullable Entity target) {
        Entity damageSourceEntity = damageSource == null ? null : damageSource.m_7639_();
        Entity directEntity = damageSource == null ? null : damageSource.m_7640_();
        return shouldBypassCandidate(world, sourceEntity, target) ||
                (!sameEntity(damageSourceEntity, sourceEntity) && shouldBypassCandidate(world, damageSourceEntity, target)) ||
                (!sameEntity(directEntity, sourceEntity) && !sameEntity(directEntity, damageSourceEntity) && shouldBypassCandidate(world, directEntity, target));
    }

    /**
     * This overload has no world, so the candidate check falls back to the target's level.
     */
    public static boolean shouldBypassGuardMitigation(@Nullable Entity sourceEntity, @Nullable Entity target) {
        return shouldBypassCandidate(null, sourceEntity, target);
    }

    private static boolean shouldBypassCandidate(@Nullable LevelAccessor world,
            @Nullable Entity attackEntity,
            @Nullable Entity target) {
        // A missing attacker or target, or any origin other than DOMAIN, rules out the bypass
        // before any owner lookup.
        if (attackEntity == null
                || target == null
                || JjaTechniqueAttackContext.resolveAttackOrigin(attackEntity) != JjaTechniqueAttackOrigin.DOMAIN) {
            return false;
        }

        LevelAccessor resolvedWorld = world == null ? target.m_9236_() : world;
        // The owner falls back to the attacking entity itself when no root living owner is found,
        // so an unowned domain entity is judged as its own owner.
        Entity owner = JjaJujutsucraftDataAccess.jjaResolveRootLivingOwner(resolvedWorld, attackEntity);
        if (owner == null) {
            owner = attackEntity;
        }

        return DomainSureHitPolicy.allowsSureHit(owner, attackEntity, target, JjaTechniqueAttackOrigin.DOMAIN);
    }

    private static boolean sameEntity(@Nullable Entity first, @Nullable Entity second) {
        // Two nulls match through the identity test, while one null never matches a non-null
        // entity.
        return first == second || first != null && second != null && first.m_20148_().equals(second.m_20148_());
    }
}
