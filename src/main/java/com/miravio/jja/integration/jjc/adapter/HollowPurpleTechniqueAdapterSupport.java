/*
 * Binds Hollow Purple hooks to services: branch selection under GOJO_HOLLOW_PURPLE, the seed
 * lifecycle, animation checks, chant readiness through ZoneChargeThresholds, and body health. All
 * are stateless static pass-throughs.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.body.BodyHealthQuery;
import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoHollowPurpleAnimation;
import com.miravio.jja.jujutsu.ct.character.gojo.GojoHollowPurpleSeedLifecycle;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

final class HollowPurpleTechniqueAdapterSupport {
	private HollowPurpleTechniqueAdapterSupport() {
	}

	static boolean resolveConfiguredBranch(Entity entity, boolean fallback) {
		return TechniqueBranchRoutingService.resolveBranchSelection(
				entity,
				BranchAssignableTechnique.GOJO_HOLLOW_PURPLE,
				fallback);
	}

	static boolean handleSeedModeSpawn(Entity entity, Entity summoned) {
		return GojoHollowPurpleSeedLifecycle.handleSeedModeSpawn(entity, summoned);
	}

	static boolean shouldEmitBlueRedMergeParticle(Entity entity) {
		return GojoHollowPurpleAnimation.shouldEmitBlueRedMergeParticle(entity);
	}

	/**
	 * HollowPurpleProcedureAdapter calls this check first, then shouldPlayReleaseAnimation, and
	 * resets only when the first is true and the second false.
	 */
	static boolean shouldControlChargeAnimation(Entity entity) {
		return GojoHollowPurpleAnimation.shouldControlChargeAnimation(entity);
	}

	static boolean shouldPlayReleaseAnimation(Entity entity) {
		return GojoHollowPurpleAnimation.shouldPlayReleaseAnimation(entity);
	}

	static void resetChargeAnimation(Entity entity) {
		GojoHollowPurpleAnimation.resetChargeAnimation(entity);
	}

	/**
	 * Passes the world, the coordinates and the blue entity to the seed lifecycle and returns its
	 * answer.
	 */
	static boolean tickPendingSeed(LevelAccessor world, double x, double y, double z, Entity blue) {
		return GojoHollowPurpleSeedLifecycle.tickPendingSeed(world, x, y, z, blue);
	}

	static boolean isChantStepReady(Entity entity, boolean fallback) {
		return ZoneChargeThresholds.isCnt5PastZoneDividedChantThreshold(entity, fallback);
	}

	/**
	 * Living entities get BodyHealthQuery's effective health and fallback is ignored. Any other
	 * entity, including null because instanceof fails, returns fallback; for example, a non-living
	 * entity with fallback 20.0f yields 20.0f.
	 */
	static float effectiveHealth(Entity entity, float fallback) {
		if (entity instanceof LivingEntity living) {
			return BodyHealthQuery.effectiveHealth(living);
		}
		return fallback;
	}
}
