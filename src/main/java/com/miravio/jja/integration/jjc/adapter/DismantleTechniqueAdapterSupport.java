/*
 * Routes the Dismantle technique's hooks to shared services: branch selection under the
 * SUKUNA_DISMANTLE key, Cut the World witnessing, swing-hand resolution, chant-step readiness and
 * advancement lookups. Each method is a stateless static pass-through that hands the caller's
 * fallback on to the service.
 */
package com.miravio.jja.integration.jjc.adapter;

import com.miravio.jja.jujutsu.ce.zone.ZoneChargeThresholds;
import com.miravio.jja.jujutsu.ct.activation.CutTheWorldWitnessService;
import com.miravio.jja.jujutsu.ct.activation.TechniqueCastingHandResolver;
import com.miravio.jja.jujutsu.ct.management.BranchAssignableTechnique;
import com.miravio.jja.jujutsu.ct.management.TechniqueBranchRoutingService;
import com.miravio.jja.jujutsu.progression.PlayerAdvancementService;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

/**
 * Package-private, so only adapters in this package reach these services through it, and the
 * private constructor prevents instances.
 */
final class DismantleTechniqueAdapterSupport {
	private DismantleTechniqueAdapterSupport() {
	}

	static boolean resolveConfiguredBranch(Entity entity, boolean fallback) {
		return TechniqueBranchRoutingService.resolveBranchSelection(
				entity,
				BranchAssignableTechnique.SUKUNA_DISMANTLE,
				fallback);
	}

	static void observeCutTheWorld(Entity entity, boolean active) {
		// Witnessing is skipped when entity is null or when the caller reports the effect
		// inactive, so the service is only told about active uses by a real entity.
		if (entity != null && active) {
			CutTheWorldWitnessService.witness(entity);
		}
	}

	static InteractionHand resolveCastingSwingHand(Entity entity, InteractionHand fallback) {
		return TechniqueCastingHandResolver.resolveSwingHand(entity, fallback);
	}

	static boolean isChantStepReady(Entity entity, boolean fallback) {
		return ZoneChargeThresholds.isCnt5PastZoneDividedChantThreshold(entity, fallback);
	}

	static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
		return PlayerAdvancementService.has(player, advancementId);
	}
}
