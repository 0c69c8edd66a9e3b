/*
 * Static hooks that move a native barrier build between an owner's exterior dimension and the
 * scaled domain dimension, finding the owner's session by UUID in
 * ScaledDomainCoordinator.SESSIONS. The build hooks swap in the radius, speed and center that fit
 * the level being built in. The placement and restoration observers record blocks into the
 * session's block sets. onRadiusChanged then uses those sets to rebuild the exterior shell when
 * the exterior radius changes, and discards the session if any step throws. The sure-hit checks
 * compare a session's exterior projection with other domain owners' influence spheres. When no
 * session or matching dimension is found, each value hook returns its input unchanged.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;

public final class DomainBarrierProjectionRuntime {
	private static final Logger LOGGER = LogUtils.getLogger();

	private DomainBarrierProjectionRuntime() {
	}

	/**
	 * Runs the build in the space linked to the caller's level. A call from the domain dimension
	 * builds at the exterior center in the session's exterior dimension, and a call from that
	 * exterior dimension builds at the interior center in the domain dimension. Non-server levels,
	 * non-living entities, owners without a session and any other dimension do nothing.
	 */
	public static void runNativeBarrierBuildInLinkedSpace(LevelAccessor world, Entity entity, DomainNativeBarrierBuildInvoker nativeBuild) {
		if (!(world instanceof ServerLevel sourceLevel) || !(entity instanceof LivingEntity owner)) {
			return;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
		if (session == null) {
			return;
		}
		boolean sourceIsInterior = sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION;
		if (!sourceIsInterior && sourceLevel.m_46472_() != session.exteriorDimension) {
			return;
		}
		ServerLevel targetLevel = sourceIsInterior ? sourceLevel.m_7654_().m_129880_(session.exteriorDimension)
				: sourceLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
		// The target dimension's level can be missing from the server, in which case nothing is
		// built.
		if (targetLevel == null) {
			return;
		}
		Vec3 center = sourceIsInterior ? session.transform.exteriorCenter() : session.transform.interiorCenter();
		nativeBuild.run(targetLevel, center.f_82479_, center.f_82480_, center.f_82481_, owner);
	}

	/**
	 * Acts only for a session that exists but is not yet active. A failed sweep start disables the
	 * arena pool and discards the session.
	 */
	public static void observeNativeBarrierInvocation(Entity entity) {
		ScaledDomainSession session = entity == null ? null : ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
		if (session == null || session.isActive() || entity.m_20194_() == null) {
			return;
		}
		ServerLevel exterior = entity.m_20194_().m_129880_(session.exteriorDimension);
		ServerLevel interior = entity.m_20194_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
		if (exterior == null || interior == null || !(entity instanceof LivingEntity owner)) {
			return;
		}
		if (!ScaledDomainSweep.startOrRefreshDuringNativeBuild(exterior, interior, session, owner)) {
			DomainArenaPool.disableForServerLifetime();
			ScaledDomainLifecycle.discard(entity.m_20194_(), session);
		}
	}

	/**
	 * The multiplier from the effect held in strength, scaled by its amplifier, applies to any
	 * living entity even when no session exists. The dimension projection is applied afterwards,
	 * to the already boosted speed.
	 */
	public static double scaleInteriorBarrierSpeed(LevelAccessor world, Entity entity, double originalSpeed) {
		double resolvedSpeed = originalSpeed;
		if (entity instanceof LivingEntity livingEntity) {
			MobEffectInstance strength = livingEntity.m_21124_(MobEffects.f_19600_);
			if (strength != null) {
				resolvedSpeed = DomainNativeBarrierBuildMath.applyStrengthMultiplier(originalSpeed, strength.m_19564_());
			}
		}
		if (!(world instanceof ServerLevel level) || entity == null) {
			return resolvedSpeed;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
		if (session == null) {
			return resolvedSpeed;
		}
		return resolveProjectedNativeBarrierSpeed(level.m_46472_(), session, resolvedSpeed);
	}

	/**
	 * In the exterior dimension the speed is recorded on the session and returned unchanged. In
	 * the domain dimension it is rescaled from the exterior boundary radius to the interior
	 * radius, but only once that exterior radius is positive. Any other dimension, or a radius
	 * still at zero, keeps the speed as given.
	 */
	static double resolveProjectedNativeBarrierSpeed(ResourceKey<Level> targetDimension, ScaledDomainSession session, double resolvedSpeed) {
		if (targetDimension == session.exteriorDimension) {
			session.observeExteriorNativeBuildSpeed(resolvedSpeed);
			return resolvedSpeed;
		}
		return targetDimension == ScaledDomainContext.DOMAIN_DIMENSION && session.exteriorBoundaryRadius > 0.0D
				? DomainNativeBarrierBuildMath.scaleInteriorSpeed(resolvedSpeed, session.exteriorBoundaryRadius, session.interiorRadius())
				: resolvedSpeed;
	}

	/**
	 * The interior radius is used in the domain dimension and the exterior boundary radius in the
	 * session's exterior dimension. Any other dimension keeps originalRadius.
	 */
	public static double resolveNativeBuildRadius(LevelAccessor world, Entity entity, double originalRadius) {
		if (!(world instanceof ServerLevel level) || entity == null) {
			return originalRadius;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
		if (session == null) {
			return originalRadius;
		}
		if (level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
			return session.interiorRadius();
		}
		return level.m_46472_() == session.exteriorDimension ? session.exteriorBoundaryRadius : originalRadius;
	}

	/**
	 * The key's suffix picks the point and its prefix picks the axis. Keys ending in "_doma2" read
	 * the pattern anchor; all others read the transform center. For example, "y_pos_doma2" in the
	 * domain dimension yields interiorPatternAnchor().y, and "x_pos_doma" in the exterior yields
	 * exteriorCenter().x. A key with none of the three prefixes returns original.
	 */
	public static double resolveNativeSpatialValue(LevelAccessor world, Entity entity, String key, double original) {
		if (!(world instanceof ServerLevel level) || entity == null) {
			return original;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(entity.m_20148_());
		if (session == null) {
			return original;
		}
		boolean interior = level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION;
		if (!interior && level.m_46472_() != session.exteriorDimension) {
			return original;
		}
		Vec3 value;
		if (key.endsWith("_doma2")) {
			value = interior ? session.interiorPatternAnchor() : session.exteriorPatternAnchor;
		} else {
			value = interior ? session.transform.interiorCenter() : session.transform.exteriorCenter();
		}
		if (key.startsWith("x_pos_doma")) {
			return value.f_82479_;
		}
		if (key.startsWith("y_pos_doma")) {
			return value.f_82480_;
		}
		if (key.startsWith("z_pos_doma")) {
			return value.f_82481_;
		}
		return original;
	}

	/**
	 * Assigns a placed block to the first session whose sphere contains it. The sphere is radius
	 * plus 0.5 around the rounded center, and blocks within 2 of the radius also count as boundary
	 * blocks. With radius 10, the test is distance² < 110.25, and boundary needs distance² >= 64,
	 * so distances from 8 up to about 10.5.
	 */
	public static void observeNativeBlockPlacement(LevelAccessor world, BlockPos pos) {
		if (!(world instanceof ServerLevel level) || pos == null) {
			return;
		}
		for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
			boolean interior = level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION;
			if (!interior && level.m_46472_() != session.exteriorDimension) {
				continue;
			}
			Vec3 center = interior ? session.transform.interiorCenter() : session.transform.exteriorCenter();
			double radius = interior ? session.interiorRadius() : session.exteriorBoundaryRadius;
			double distanceSquared = blockDistanceSquared(center, pos);
			double envelope = radius + 0.5D;
			// All sessions share the domain dimension, so inside it only the distance test
			// separates sessions. The return after the first match keeps a block from being
			// claimed twice.
			if (distanceSquared < envelope * envelope) {
				if (interior) {
					// An immutable copy is stored so later changes to pos cannot alter the set
					// entry.
					session.slotLease.generatedBlocks().add(pos.m_7949_());
					if (distanceSquared >= (radius - 2.0D) * (radius - 2.0D)) {
						session.slotLease.generatedBoundaryBlocks().add(pos.m_7949_());
					}
				} else {
					session.initialExteriorNativeBlocks.add(pos.m_7949_());
					if (distanceSquared >= (radius - 2.0D) * (radius - 2.0D)) {
						session.exteriorBoundaryBlocks.add(pos.m_7949_());
					}
				}
				return;
			}
		}
	}

	/**
	 * Outside the domain dimension, the position is dropped from every session whose exterior
	 * dimension matches. Inside it, only the first session whose generated set held the position
	 * loses it, along with its boundary entry.
	 */
	public static void observeNativeBlockRestoration(LevelAccessor world, BlockPos pos) {
		if (!(world instanceof ServerLevel level) || pos == null) {
			return;
		}
		if (level.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION) {
			for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
				if (level.m_46472_() == session.exteriorDimension) {
					session.exteriorBoundaryBlocks.remove(pos);
					session.initialExteriorNativeBlocks.remove(pos);
				}
			}
			return;
		}
		DomainArenaLease restoredLease = null;
		for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
			if (session.slotLease.generatedBlocks().remove(pos)) {
				restoredLease = session.slotLease;
				break;
			}
		}
		if (restoredLease == null) {
			return;
		}
		restoredLease.generatedBoundaryBlocks().remove(pos);
	}

	// Squared distance from the block-rounded center to the given block position.
	private static double blockDistanceSquared(Vec3 center, BlockPos pos) {
		// Math.round rounds halves upward, so a center coordinate of -3.5 becomes -3 and 10.5
		// becomes 11.
		double dx = Math.round(center.f_82479_) - pos.m_123341_();
		double dy = Math.round(center.f_82480_) - pos.m_123342_();
		double dz = Math.round(center.f_82481_) - pos.m_123343_();
		return dx * dx + dy * dy + dz * dz;
	}

	/**
	 * Resizes the exterior boundary of the owner's session. If transport is unavailable, or the
	 * server, session, either level or the chunk preparation is missing, it returns false before
	 * touching the world. After that, any runtime exception discards the whole session and returns
	 * false.
	 */
	public static boolean onRadiusChanged(Entity owner, double oldRadius, double newRadius) {
		if (owner == null || !ScaledDomainCoordinator.transport().isAvailable()) {
			return false;
		}
		MinecraftServer server = owner.m_20194_();
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
		if (server == null || session == null) {
			return false;
		}
		ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return false;
		}
		DomainSpaceTransform previousTransform = session.transform;
		// The new radius is clamped to at least 1, so a request of 0.3 becomes 1.0.
		double resolvedRadius = Math.max(newRadius, 1.0D);
		DomainSpaceTransform nextTransform = previousTransform.withExteriorRadius(resolvedRadius);
		ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
		if (domainLevel == null) {
			return false;
		}
		// Chunk coverage for the new exterior sphere is prepared before any block changes. A null
		// result aborts with nothing changed.
		DomainChunkLease.PreparedUpdate chunkUpdate = session.chunkLease.prepareExteriorRadius(
				exteriorLevel,
				nextTransform.exteriorCenter(),
				nextTransform.exteriorRadius()
		);
		if (chunkUpdate == null) {
			return false;
		}
		try {
			// The hole sort reads session.transform, so this must run while it still holds the
			// previous transform.
			restoreHolesBeforeRadiusChange(domainLevel, session);
			updateExteriorShellDifference(exteriorLevel, domainLevel, session, nextTransform);
			restoreInitialExteriorBlocksOutside(exteriorLevel, session, nextTransform);
			// A false result from the marker update is turned into an exception, so it goes
			// through the same discard path as a world failure.
			if (!session.nativeBarrierMarkers.updateExteriorCollapseRadius(session, resolvedRadius)) {
				throw new IllegalStateException("Scaled domain exterior marker no longer belongs to its session");
			}
			// Session fields are replaced only after all three world updates and the marker update
			// succeed. Portals are synced last because they read the new transform and boundary
			// cells.
			session.exteriorBoundaryRadius = resolvedRadius;
			session.transform = nextTransform;
			session.boundaryCells = DomainBoundaryCellMap.create(nextTransform);
			chunkUpdate.commit();
			if (!ScaledDomainSessionFactory.syncScaledDomainBoundaryPortals(exteriorLevel, domainLevel, session)) {
				throw new IllegalStateException("Failed to synchronize resized scaled domain portals");
			}
			return true;
		} catch (RuntimeException exception) {
			// Prepared chunks are kept only when the commit did not finish.
			if (!chunkUpdate.isFinished()) {
				chunkUpdate.retainPreparedChunks();
			}
			try {
				ScaledDomainLifecycle.discard(server, session);
			} catch (RuntimeException discardFailure) {
				// A failure during discard is attached to the original exception, so both appear
				// in the single log entry.
				exception.addSuppressed(discardFailure);
			}
			LOGGER.error("Failed to resize a scaled domain; the session was discarded", exception);
			return false;
		}
	}

	/**
	 * Expands each exterior hole into its linked interior cells and handles them
	 * farthest-from-center first, because the comparator is reversed. Each cell gets delay_time
	 * 6.0 on its block entity, if it has one, before the hole tick runs. Shell damage is reset at
	 * the end.
	 */
	private static void restoreHolesBeforeRadiusChange(ServerLevel interior, ScaledDomainSession session) {
		List<BlockPos> cells = new ArrayList<>();
		for (BlockPos exteriorHole : session.domainBoundaryHoles) {
			cells.addAll(ScaledDomainBoundaryPortalRuntime.mapLinkedPatch(exteriorHole, session, true));
		}
		cells.sort(Comparator.comparingDouble((BlockPos pos) -> Vec3.m_82512_(pos).m_82557_(session.transform.interiorCenter())).reversed());
		for (BlockPos pos : cells) {
			BlockEntity blockEntity = interior.m_7702_(pos);
			if (blockEntity != null) {
				blockEntity.getPersistentData().m_128347_("delay_time", 6.0D);
			}
			JjcDomainRuntimes.tickDomainHole(interior, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		}
		ScaledDomainWorldOperations.resetShellDamage(session);
	}

	/**
	 * Rebuilds the exterior shell from interior boundary blocks that lie in the band [radius-2,
	 * radius) around the next interior center. With radius 12, that is distance² from 100 up to
	 * 144. Cells present in both the old and new shells are left as they are. Old-only cells are
	 * removed, and new-only cells are placed.
	 */
	private static void updateExteriorShellDifference(
			ServerLevel exterior,
			ServerLevel interior,
			ScaledDomainSession session,
			DomainSpaceTransform next
	) {
		// A copy is taken because exteriorBoundaryBlocks is cleared and refilled at the end.
		Set<BlockPos> oldCells = new HashSet<>(session.exteriorBoundaryBlocks);
		Map<BlockPos, BlockState> nextCells = new HashMap<>();
		DomainBoundaryCellMap nextBoundaryCells = DomainBoundaryCellMap.create(next);
		double radius = session.interiorRadius();
		for (BlockPos interiorPos : session.slotLease.generatedBoundaryBlocks()) {
			double distanceSquared = blockDistanceSquared(next.interiorCenter(), interiorPos);
			if (distanceSquared < (radius - 2.0D) * (radius - 2.0D) || distanceSquared >= radius * radius) {
				continue;
			}
			// When two interior blocks map to the same exterior cell, the one visited last sets
			// that cell's state.
			for (BlockPos exteriorPos : nextBoundaryCells.exteriorForInterior(interiorPos)) {
				nextCells.put(exteriorPos, interior.m_8055_(interiorPos));
			}
		}
		for (BlockPos removed : oldCells) {
			if (!nextCells.containsKey(removed)) {
				BarrierBlockRestorationService.removeBarrierBlock(exterior, removed);
				session.exteriorRadiusDeltaBlocks.remove(removed);
			}
		}
		for (Map.Entry<BlockPos, BlockState> entry : nextCells.entrySet()) {
			if (!oldCells.contains(entry.getKey())
					&& BarrierBlockRestorationService.placeBarrierBlock(exterior, entry.getKey(), entry.getValue())) {
				// Only placements that report success are tracked as radius-delta blocks.
				session.exteriorRadiusDeltaBlocks.add(entry.getKey());
			}
		}
		session.exteriorBoundaryBlocks.clear();
		session.exteriorBoundaryBlocks.addAll(nextCells.keySet());
	}

	private static void restoreInitialExteriorBlocksOutside(
			ServerLevel exterior,
			ScaledDomainSession session,
			DomainSpaceTransform nextTransform
	) {
		// Iterates over a snapshot because the loop removes entries from the set it walks.
		for (BlockPos pos : List.copyOf(session.initialExteriorNativeBlocks)) {
			if (DomainNativeBarrierChunkFootprint.containsNativeBlock(nextTransform.exteriorCenter(), nextTransform.exteriorRadius(), pos)) {
				continue;
			}
			boolean restored = BarrierBlockRestorationService.removeBarrierBlock(exterior, pos);
			BlockState remaining = exterior.m_8055_(pos);
			// A failed removal is an error only if a barrier or hole block is still there. The
			// exception makes onRadiusChanged discard the session.
			if (!restored && (BarrierBlockRestorationService.isBarrierBlock(remaining)
					|| BarrierBlockRestorationService.isDomainHoleBlock(remaining))) {
				throw new IllegalStateException("Scaled domain native block could not be restored at " + pos);
			}
			session.initialExteriorNativeBlocks.remove(pos);
			session.exteriorBoundaryBlocks.remove(pos);
			session.exteriorRadiusDeltaBlocks.remove(pos);
		}
	}

	/**
	 * Returns the session's current exterior radius only while the session is active and the owner
	 * stands in the domain dimension; otherwise it returns fallbackRadius.
	 */
	public static double resolveExteriorBoundaryRadius(Entity owner, double fallbackRadius) {
		ScaledDomainSession session = owner == null ? null : ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
		return session != null && session.isActive() && owner.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
				? session.exteriorBoundaryRadius : fallbackRadius;
	}

	/**
	 * Uses the same conditions as resolveExteriorBoundaryRadius, but returns the base radius
	 * instead of the current one.
	 */
	public static double resolveBaseExteriorBoundaryRadius(Entity owner, double fallbackRadius) {
		ScaledDomainSession session = owner == null ? null : ScaledDomainCoordinator.SESSIONS.get(owner.m_20148_());
		return session != null && session.isActive() && owner.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION
				? session.baseExteriorBoundaryRadius : fallbackRadius;
	}

	/**
	 * Outside the domain dimension, with portals available and the domain level loaded, an owner
	 * continues in the interior once its state calls for it or while its closed barrier is still
	 * being built.
	 */
	static boolean isExteriorClosedInteriorContinuationCandidate(ServerLevel exteriorLevel, LivingEntity owner) {
		return DomainPortals.isAvailable()
				&& exteriorLevel.m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
				&& exteriorLevel.m_7654_().m_129880_(ScaledDomainContext.DOMAIN_DIMENSION) != null
				&& (DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner))
				|| DomainEntityRelocationRuntime.isClosedBarrierBuildCandidate(owner));
	}

	/**
	 * A stored collapse radius of zero or below means none is set, so fallbackRadius is returned.
	 */
	public static double resolveBarrierCollapseRadius(@Nullable Entity barrierEntity, double fallbackRadius) {
		double radius = EntityPersistentData.get(barrierEntity, DomainEntityData.DE_COLLAPSE_RADIUS).doubleValue();
		return radius > 0.0D ? radius : fallbackRadius;
	}

	/**
	 * Creates a session through the factory when the owner has none. The marker's collapse radius
	 * matches the level's side of the link, and a marker in any other dimension is not attached.
	 */
	public static void attachNativeBarrierMarker(LevelAccessor world, Entity owner, Entity marker) {
		if (marker == null || !(world instanceof ServerLevel level) || !(owner instanceof LivingEntity livingOwner)) {
			return;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(livingOwner.m_20148_());
		if (session == null) {
			session = ScaledDomainSessionFactory.ensureSessionForNativeMarker(level, livingOwner);
		}
		if (session == null) {
			return;
		}
		double collapseRadius;
		if (level.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
			collapseRadius = session.interiorRadius();
		} else if (level.m_46472_() == session.exteriorDimension) {
			collapseRadius = session.exteriorBoundaryRadius;
		} else {
			return;
		}
		session.nativeBarrierMarkers.attach(level, session, marker, collapseRadius);
	}

	/**
	 * NaN means no session gave a finite multiplier for this position. Otherwise the largest one
	 * wins; for example, sessions giving 1.5 and 3.0 yield 3.0.
	 */
	public static double resolveLinkedBarrierHardnessMultiplier(LevelAccessor world, BlockPos pos) {
		if (!(world instanceof ServerLevel level) || pos == null) {
			return Double.NaN;
		}
		double multiplier = Double.NaN;
		for (ScaledDomainSession session : ScaledDomainCoordinator.SESSIONS.values()) {
			double sessionMultiplier = ScaledDomainBoundaryPortalRuntime.resolveSessionBarrierHardnessMultiplier(level, pos, session);
			if (Double.isFinite(sessionMultiplier)) {
				multiplier = Double.isFinite(multiplier)
						? Math.max(multiplier, sessionMultiplier)
						: sessionMultiplier;
			}
		}
		return multiplier;
	}


	/**
	 * Cancels an interior sure-hit when the owner's exterior sphere overlaps another active domain
	 * owner's sphere in the exterior level. The owner's sphere uses the session's exterior center
	 * and boundary radius. The owner itself is skipped by UUID. If no exterior overlap is found,
	 * barrierless owners inside the same session are checked.
	 */
	public static boolean shouldCancelInteriorSureHitForExteriorOverlap(Entity interiorOwner, Entity interiorTarget) {
		if (!(interiorOwner instanceof LivingEntity interiorLiving) || interiorTarget == null
				|| !(interiorOwner.m_9236_() instanceof ServerLevel domainLevel)
				|| interiorOwner.m_9236_().m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
				|| interiorTarget.m_9236_().m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION) {
			return false;
		}
		ScaledDomainSession session = ScaledDomainCoordinator.SESSIONS.get(interiorOwner.m_20148_());
		if (session == null || !session.isActive() || interiorOwner.m_20194_() == null) {
			return false;
		}
		ServerLevel exteriorLevel = interiorOwner.m_20194_().m_129880_(session.exteriorDimension);
		if (exteriorLevel == null) {
			return false;
		}
		double ownerRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
				DomainEntityRelocationRuntime.isBarrierlessEffect(interiorLiving),
				session.exteriorBoundaryRadius);
		// Scans each entity the exterior level yields, so the cost grows with that level's entity
		// count.
		for (Entity exteriorEntity : exteriorLevel.m_8583_()) {
			if (!(exteriorEntity instanceof LivingEntity exteriorOwner) || exteriorOwner.m_20148_().equals(session.ownerId)
					|| !DomainOverlapSureHitService.isActiveDomainOwner(exteriorOwner)) {
				continue;
			}
			Vec3 exteriorCenter = JjcDomainState.center(exteriorOwner);
			if (exteriorCenter == null) {
				continue;
			}
			double radius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
					DomainEntityRelocationRuntime.isBarrierlessEffect(exteriorOwner),
					DomainExpansionRadiusRuntime.resolveCurrentRadius(exteriorOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
			if (DomainOverlapSureHitService.domainsOverlap(session.transform.exteriorCenter(), ownerRadius, exteriorCenter, radius)) {
				return true;
			}
		}
		return shouldCancelInteriorSureHitForInteriorOpenOverlap(domainLevel, session, interiorTarget);
	}

	/**
	 * Despite the parameter name, the owner must be a barrierless domain owner standing in the
	 * domain dimension. The hit is cancelled when its containing session is active, belongs to the
	 * target's level and holds the target within the exterior boundary radius.
	 */
	public static boolean shouldCancelExteriorSureHitForInteriorOverlap(Entity exteriorOwner, Entity exteriorTarget) {
		if (!(exteriorOwner instanceof LivingEntity openOwner) || exteriorTarget == null
				|| exteriorOwner.m_9236_().m_46472_() != ScaledDomainContext.DOMAIN_DIMENSION
				|| !(exteriorTarget.m_9236_() instanceof ServerLevel exteriorLevel)
				|| !DomainEntityRelocationRuntime.isBarrierlessEffect(openOwner)) {
			return false;
		}
		ScaledDomainSession containingSession = ScaledDomainWorldOperations.findContainingInteriorSession(openOwner);
		return containingSession != null && containingSession.isActive()
				&& containingSession.exteriorDimension == exteriorLevel.m_46472_()
				&& DomainExpansionContainmentHelper.isWithinSourceRadius(containingSession.transform.exteriorCenter(), exteriorTarget, containingSession.exteriorBoundaryRadius);
	}

	/**
	 * Maps the target's feet into exterior space, then looks for other barrierless owners inside
	 * this same session within the interior radius minus 1 (never below 0). A hit is cancelled if
	 * the target's exterior feet fall within one of those owners' influence radius, measured from
	 * that owner's projected center.
	 */
	static boolean shouldCancelInteriorSureHitForInteriorOpenOverlap(
			ServerLevel domainLevel,
			ScaledDomainSession session,
			Entity interiorTarget
	) {
		Vec3 targetFeet = DomainExpansionContainmentHelper.resolveFeetAnchor(interiorTarget);
		if (targetFeet == null) {
			return false;
		}
		Vec3 exteriorTargetFeet = session.transform.toExterior(targetFeet);
		for (LivingEntity openOwner : domainLevel.m_6443_(
				LivingEntity.class,
				interiorTarget.m_20191_().m_82400_(Math.max(0.0D, session.interiorRadius() - 1.0D)),
				LivingEntity::m_6084_
		)) {
			if (!Objects.equals(openOwner.m_20148_(), session.ownerId)
					&& DomainEntityRelocationRuntime.isBarrierlessEffect(openOwner)
					&& ScaledDomainWorldOperations.findContainingInteriorSession(openOwner) == session) {
				Vec3 exteriorCenter = resolveBarrierlessDomainExteriorCenter(openOwner, session);
				double radius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(true,
						DomainExpansionRadiusRuntime.resolveCurrentRadius(openOwner, DomainExpansionConfiguredRadiusSync.getConfiguredRadius()));
				if (DomainExpansionContainmentHelper.isWithinRadius(exteriorCenter, exteriorTargetFeet, radius)) {
					return true;
				}
			}
		}
		return false;
	}

	@Nullable
	static Vec3 resolveBarrierlessDomainExteriorCenter(LivingEntity openOwner, ScaledDomainSession containingSession) {
		Vec3 center = JjcDomainState.center(openOwner);
		return center == null ? null : containingSession.transform.toExterior(center);
	}
}
