/*
 * Decides whether damage counts as a domain sure hit by testing each entity that may have caused
 * it. Each candidate must have a DOMAIN attack origin. Its root living owner, or the candidate
 * itself if none resolves, is then checked against the target with DomainSureHitPolicy.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;
import com.miravio.jja.feature.combat.damage.JjaDamageContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackContext;
import com.miravio.jja.feature.combat.damage.JjaTechniqueAttackOrigin;

import javax.annotation.Nullable;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class DomainSureHitGuardContextService {
	private DomainSureHitGuardContextService() {
	}

	public static boolean isDomainSureHitContext(@Nullable LevelAccessor world, @Nullable DamageSource damageSource, @Nullable Entity sourceEntity, @Nullable Entity target) {
		// A sure-hit scope that is already active short-circuits the entity checks.
		return JjaDamageContext.isDomainSureHitActive() || isSureHitContext(world, damageSource, sourceEntity, target);
	}

	public static boolean isSureHitContext(@Nullable LevelAccessor world, @Nullable DamageSource damageSource, @Nullable Entity sourceEntity, @Nullable Entity target) {
		Entity damageSourceEntity = damageSource == null ? null : damageSource.m_7639_();
		Entity directEntity = damageSource == null ? null : damageSource.m_7640_();
		// Tests the given source, then the damage source's m_7639_ entity, then its m_7640_
		// entity, skipping any already tested. A null damage source leaves only the given source
		// able to match.
		return isSureHitCandidate(world, sourceEntity, target)
			|| (!sameEntity(damageSourceEntity, sourceEntity) && isSureHitCandidate(world, damageSourceEntity, target))
			|| (!sameEntity(directEntity, sourceEntity) && !sameEntity(directEntity, damageSourceEntity) && isSureHitCandidate(world, directEntity, target));
	}

	public static boolean isDomainSureHitContext(@Nullable Entity sourceEntity, @Nullable Entity target) {
		// With no world given, the owner is resolved through the target's own level.
		return isSureHitCandidate(null, sourceEntity, target);
	}

	private static boolean isSureHitCandidate(@Nullable LevelAccessor world, @Nullable Entity attackEntity, @Nullable Entity target) {
		if (attackEntity == null || target == null) {
			return false;
		}
		if (JjaTechniqueAttackContext.resolveAttackOrigin(attackEntity) != JjaTechniqueAttackOrigin.DOMAIN) {
			return false;
		}
		LevelAccessor resolvedWorld = world == null ? target.m_9236_() : world;
		Entity owner = JjaJujutsucraftRuntimeApi.jjaResolveRootLivingOwner(resolvedWorld, attackEntity);
		if (owner == null) {
			owner = attackEntity;
		}
		return DomainSureHitPolicy.allowsSureHit(
			owner,
			attackEntity,
			target,
			JjaTechniqueAttackOrigin.DOMAIN
		);
	}

	private static boolean sameEntity(@Nullable Entity first, @Nullable Entity second) {
		// Matches the same instance, or two entities with equal m_20148_ values, and two nulls
		// count as the same.
		return first == second || (first != null && second != null && first.m_20148_().equals(second.m_20148_()));
	}
}
