/*
 * Decides whether a domain's sure hit on a target is cancelled because the target also lies inside
 * another domain. The caster must be an active domain owner in the target's execution level, and
 * the target must be within the caster's reach. The portal service then handles interior and
 * exterior cases, and after that nearby active owners are scanned. All reach values use one rule:
 * at least 1, times nine when the barrier is open.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.init.JujutsucraftModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DomainOverlapSureHitService {
	private DomainOverlapSureHitService() {
	}

	public static boolean shouldCancelForOverlappingDomain(@Nullable Entity caster, @Nullable Entity target) {
		if (!(caster instanceof LivingEntity casterLiving) || target == null) {
			return false;
		}
		if (!DomainActiveTickContext.isTargetInExecutionLevel(caster, target)) {
			return false;
		}
		Vec3 casterCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(casterLiving);
		if (casterCenter == null || !isActiveDomainOwner(casterLiving)) {
			return false;
		}
		if (!isWithinDomainInfluence(casterLiving, target, casterCenter)) {
			return false;
		}
		// Both portal checks run before the scan, so either mismatch cancels without searching for
		// other owners.
		if (DomainExpansionImmersivePortalsService.shouldCancelInteriorSureHitForExteriorOverlap(casterLiving, target)) {
			return true;
		}
		if (DomainExpansionImmersivePortalsService.shouldCancelExteriorSureHitForInteriorOverlap(casterLiving, target)) {
			return true;
		}

		Level executionLevel = DomainActiveTickContext.resolveExecutionLevel(caster);
		// Candidates come from a region around the target grown by resolveMaximumSearchRadius and
		// filtered by isActiveDomainOwner. The first candidate whose own reach covers the target
		// cancels the hit.
		for (LivingEntity otherOwner : executionLevel.m_6443_(
			LivingEntity.class,
			target.m_20191_().m_82400_(resolveMaximumSearchRadius(casterLiving)),
			DomainOverlapSureHitService::isActiveDomainOwner
		)) {
			// The caster passes the filter and, after the check above, always covers the target,
			// so without this skip every hit would cancel.
			if (shouldSkipOtherDomainBlocker(otherOwner == caster)) {
				continue;
			}
			Vec3 otherCenter = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(otherOwner);
			if (otherCenter != null
				&& isWithinDomainInfluence(otherOwner, target, otherCenter)) {
				return true;
			}
		}
		return false;
	}

	static boolean shouldCancelForOverlapState(boolean insideCasterDomain, boolean insideOtherDomain) {
		return insideCasterDomain && insideOtherDomain;
	}

	static boolean shouldSkipOtherDomainBlocker(boolean sameEntity) {
		return sameEntity;
	}

	/**
	 * Each domain is treated as a sphere: with radii 3 and 4 the centers must lie within 7, which
	 * is checked against 49. Negative radii count as 0, and a null center never overlaps.
	 */
	static boolean domainsOverlap(@Nullable Vec3 firstCenter, double firstRadius, @Nullable Vec3 secondCenter, double secondRadius) {
		if (firstCenter == null || secondCenter == null) {
			return false;
		}
		double maximumDistance = Math.max(firstRadius, 0.0D) + Math.max(secondRadius, 0.0D);
		return firstCenter.m_82557_(secondCenter) <= maximumDistance * maximumDistance;
	}

	/**
	 * A radius below 1 is raised to 1, and an open barrier reaches nine times further: 16 becomes
	 * 144, and 0.5 becomes 9 when open.
	 */
	static double resolveEffectiveInfluenceRadius(boolean openBarrierActive, double currentRadius) {
		double sanitized = Math.max(currentRadius, 1.0D);
		return openBarrierActive ? sanitized * 9.0D : sanitized;
	}

	private static boolean isWithinDomainInfluence(LivingEntity owner, Entity target, Vec3 center) {
		double radius = resolveEffectiveInfluenceRadius(
			isOpenBarrierActive(owner),
			DomainExpansionRadiusRuntime.resolveCurrentRadius(owner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius())
		);
		return DomainExpansionContainmentHelper.isWithinSourceRadius(center, target, radius);
	}

	/**
	 * Adds the caster's open reach to nine configured radii. A current and configured radius of 16
	 * give 144 + 144 = 288.
	 */
	private static double resolveMaximumSearchRadius(LivingEntity caster) {
		double configuredRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();
		return resolveEffectiveInfluenceRadius(
			true,
			DomainExpansionRadiusRuntime.resolveCurrentRadius(
				caster,
				configuredRadius
			)
		) + configuredRadius * 9.0D;
	}

	static boolean isActiveDomainOwner(LivingEntity entity) {
		return entity != null
			&& entity.m_21023_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get())
			&& JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(entity) != null;
	}

	/**
	 * Open only when the Domain Expansion effect is present and its m_19564_ value is above zero.
	 */
	private static boolean isOpenBarrierActive(LivingEntity entity) {
		MobEffectInstance effect = entity.m_21124_(JujutsucraftModMobEffects.DOMAIN_EXPANSION.get());
		return effect != null && effect.m_19564_() > 0;
	}
}
