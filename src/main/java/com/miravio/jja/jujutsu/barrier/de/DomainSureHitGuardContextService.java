/*
 * Decides whether damage belongs to a domain sure-hit by testing up to three candidate attackers:
 * the explicit source entity and the two entities taken from the damage source. A candidate must
 * resolve to the DOMAIN attack origin. Its root living owner, or the candidate itself when none is
 * found, is then passed to DomainSureHitPolicy with that candidate as the attack entity.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.combat.damage.AttackOrigin;
import com.miravio.jja.combat.damage.DamageExecutionContext;
import com.miravio.jja.combat.damage.JjaTechniqueAttackOrigin;
import com.miravio.jja.world.jjc.entity.JjcEntityRelations;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * damage source が領域必中の文脈にあるかを判定する。
 */
public final class DomainSureHitGuardContextService {
    private DomainSureHitGuardContextService() {}

    public static boolean isDomainSureHitContext(@Nullable LevelAccessor world, @Nullable DamageSource damageSource, @Nullable Entity sourceEntity, @Nullable Entity target) {
        // The existing execution-context flag is checked first, so a hit inside an already flagged
        // scope skips the candidate checks.
        return DamageExecutionContext.isDomainSureHitActive() || isSureHitContext(world, damageSource, sourceEntity, target);
    }

    public static boolean isSureHitContext(@Nullable LevelAccessor world, @Nullable DamageSource damageSource, @Nullable Entity sourceEntity, @Nullable Entity target) {
        Entity damageSourceEntity = damageSource == null ? null : damageSource.m_7639_();
        Entity directEntity = damageSource == null ? null : damageSource.m_7640_();
        // The damage source's m_7639_ entity is tested only when it differs from sourceEntity, and
        // its m_7640_ entity only when it differs from both, so each distinct entity is evaluated
        // once. A null damageSource leaves only sourceEntity to test.
        return isSureHitCandidate(world, sourceEntity, target)
                || (!sameEntity(damageSourceEntity, sourceEntity) && isSureHitCandidate(world, damageSourceEntity, target))
                || (!sameEntity(directEntity, sourceEntity) && !sameEntity(directEntity, damageSourceEntity) && isSureHitCandidate(world, directEntity, target));
    }

    public static boolean isDomainSureHitContext(@Nullable Entity sourceEntity, @Nullable Entity target) {
        // Passing a null world makes isSureHitCandidate take the level from the target.
        return isSureHitCandidate(null, sourceEntity, target);
    }

    private static boolean isSureHitCandidate(@Nullable LevelAccessor world, @Nullable Entity attackEntity, @Nullable Entity target) {
        if (attackEntity == null || target == null) {
            return false;
        }

        // Any attacker whose origin is not DOMAIN is rejected before the owner lookup.
        if (AttackOrigin.resolve(attackEntity) != JjaTechniqueAttackOrigin.DOMAIN) {
            return false;
        }

        LevelAccessor resolvedWorld = world == null ? target.m_9236_() : world;
        Entity owner = JjcEntityRelations.rootLivingOwner(resolvedWorld, attackEntity);
        // With no root living owner, the attacker stands as its own owner, for example a caster
        // hitting directly.
        if (owner == null) {
            owner = attackEntity;
        }
        return DomainSureHitPolicy.allowsSureHit(owner, attackEntity, target, JjaTechniqueAttackOrigin.DOMAIN);
    }

    private static boolean sameEntity(@Nullable Entity first, @Nullable Entity second) {
        // Identical references, including both null, match. Otherwise both must be non-null with
        // equal m_20148_ values.
        return first == second || (first != null && second != null && first.m_20148_().equals(second.m_20148_()));
    }

}
