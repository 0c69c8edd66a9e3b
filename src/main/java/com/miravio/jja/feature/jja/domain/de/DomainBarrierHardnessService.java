/*
 * Computes how much harder a block is to break when a closed domain barrier or a linked barrier
 * covers it. Each domain's multiplier is its base radius divided by its current radius. A domain
 * that has shrunk below its base size therefore hardens its barrier. The linked-barrier value and
 * the active-domain values are combined by taking the largest positive finite one.
 * runWithBlockDestroyHardnessCache lets a block-destroy pass collect each level's active domains
 * once per thread, and every lookup inside that pass reuses the result.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class DomainBarrierHardnessService {
	// Per-thread snapshot of active domains, shared by nested block-destroy passes.
	private static final ThreadLocal<BlockDestroyHardnessCache> BLOCK_DESTROY_CACHE = new ThreadLocal<>();

	private DomainBarrierHardnessService() {
	}

	/**
	 * A null action does nothing. With no cache already open and a non-server world, the action
	 * runs uncached. The depth counter lets nested calls share the outer cache. Only the outermost
	 * call installs it, and the finally removes it once depth falls back to zero, even if the
	 * action throws, so no snapshot outlives the pass on this thread.
	 */
	public static void runWithBlockDestroyHardnessCache(@Nullable LevelAccessor world, Runnable action) {
		if (action == null) {
			return;
		}

		BlockDestroyHardnessCache existing = BLOCK_DESTROY_CACHE.get();
		if (existing == null && !(world instanceof ServerLevel)) {
			action.run();
			return;
		}

		// A nested call joins the existing cache even when its own world is not a server level.
		BlockDestroyHardnessCache cache = existing == null ? new BlockDestroyHardnessCache() : existing;
		cache.depth++;
		if (existing == null) {
			BLOCK_DESTROY_CACHE.set(cache);
		}
		try {
			action.run();
		} finally {
			cache.depth--;
			if (cache.depth <= 0) {
				BLOCK_DESTROY_CACHE.remove();
			}
		}
	}

	public static double resolveBreakDamageThreshold(double baseThreshold, @Nullable LevelAccessor world,
			@Nullable BlockPos pos, @Nullable Entity sourceEntity) {
		return baseThreshold * resolveHardnessMultiplier(world, pos, sourceEntity);
	}

	public static double resolveBreakDamageThreshold(double baseThreshold, double baseRadius, double currentRadius) {
		return baseThreshold * computeHardnessMultiplier(baseRadius, currentRadius);
	}

	/**
	 * Returns 1.0 for a non-server world or a null position. A valid linked value replaces 1.0,
	 * and a valid active-domain value then wins only if larger. For example, linked 1.5 and active
	 * 2.0 give 2.0. When the linked value is invalid, the active value is used outright, so 0.8
	 * can yield 0.8.
	 */
	public static double resolveHardnessMultiplier(@Nullable LevelAccessor world, @Nullable BlockPos pos,
			@Nullable Entity sourceEntity) {
		if (!(world instanceof ServerLevel level) || pos == null) {
			return 1.0D;
		}

		double multiplier = 1.0D;
		double linkedMultiplier = DomainExpansionImmersivePortalsService.resolveLinkedBarrierHardnessMultiplier(level,
				pos);
		if (isPositiveFinite(linkedMultiplier)) {
			multiplier = linkedMultiplier;
		}

		double activeMultiplier = resolveActiveDomainHardnessMultiplier(level, pos);
		if (isPositiveFinite(activeMultiplier)) {
			multiplier = isPositiveFinite(linkedMultiplier) ? Math.max(multiplier, activeMultiplier) : activeMultiplier;
		}
		return multiplier;
	}

	/**
	 * For example, base 16 and current 8 give 2.0. A zero, negative, NaN or infinite radius gives
	 * 1.0 instead of dividing.
	 */
	public static double computeHardnessMultiplier(double baseRadius, double currentRadius) {
		if (!isPositiveFinite(baseRadius) || !isPositiveFinite(currentRadius)) {
			return 1.0D;
		}
		return baseRadius / currentRadius;
	}

	private static double resolveActiveDomainHardnessMultiplier(ServerLevel level, BlockPos pos) {
		BlockDestroyHardnessCache cache = BLOCK_DESTROY_CACHE.get();
		if (cache != null) {
			return resolveActiveDomainHardnessMultiplier(cache.activeDomains(level), pos);
		}
		return resolveActiveDomainHardnessMultiplier(collectActiveDomainHardness(level), pos);
	}

	private static double resolveActiveDomainHardnessMultiplier(List<ActiveDomainHardness> activeDomains,
			BlockPos pos) {
		// NaN means no domain encloses the position, and the caller's positive-finite check
		// rejects it. Where domains overlap, the largest multiplier is kept.
		double multiplier = Double.NaN;
		for (ActiveDomainHardness activeDomain : activeDomains) {
			if (!DomainBarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(activeDomain.center(), pos,
					activeDomain.currentRadius())) {
				continue;
			}
			multiplier = isPositiveFinite(multiplier) ? Math.max(multiplier, activeDomain.multiplier())
					: activeDomain.multiplier();
		}
		return multiplier;
	}

	private static List<ActiveDomainHardness> collectActiveDomainHardness(ServerLevel level) {
		List<ActiveDomainHardness> activeDomains = new ArrayList<>();
		double configuredRadius = DomainExpansionConfiguredRadiusSync.getConfiguredRadius();

		// Only living entities with an active closed domain and a known center count. Candidates
		// whose multiplier is not positive finite are dropped, so they never enter the maximum.
		for (Entity candidate : level.m_8583_()) {
			if (!(candidate instanceof LivingEntity livingEntity)) {
				continue;
			}
			if (!DomainExpansionHookSupport.isClosedDomainActive(livingEntity)) {
				continue;
			}

			Vec3 center = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(candidate);
			if (center == null) {
				continue;
			}

			double baseRadius = DomainExpansionRadiusRuntime.resolveBaseRadius(candidate, configuredRadius);
			double currentRadius = DomainExpansionRadiusRuntime.resolveCurrentRadius(candidate, configuredRadius);
			double candidateMultiplier = computeHardnessMultiplier(baseRadius, currentRadius);
			if (!isPositiveFinite(candidateMultiplier)) {
				continue;
			}

			activeDomains.add(new ActiveDomainHardness(center, baseRadius, currentRadius, candidateMultiplier));
		}

		return activeDomains;
	}

	private static boolean isPositiveFinite(double value) {
		return value > 0.0D && Double.isFinite(value);
	}

	private record ActiveDomainHardness(Vec3 center, double baseRadius, double currentRadius, double multiplier) {
	}

	private static final class BlockDestroyHardnessCache {
		/**
		 * Keyed by level instance, so each level is collected at most once per outermost pass.
		 * Domain changes made during the action are not seen until the next pass.
		 */
		private final Map<ServerLevel, List<ActiveDomainHardness>> activeDomainsByLevel = new IdentityHashMap<>();
		private int depth;

		private List<ActiveDomainHardness> activeDomains(ServerLevel level) {
			return this.activeDomainsByLevel.computeIfAbsent(level, DomainBarrierHardnessService::collectActiveDomainHardness);
		}
	}
}
