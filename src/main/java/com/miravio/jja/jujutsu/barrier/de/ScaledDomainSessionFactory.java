/*
 * Creates a scaled domain session for an owner and registers it in
 * ScaledDomainCoordinator.SESSIONS under the owner's UUID. ensureSessionForNativeMarker is the
 * entry point: it reuses an existing building session, checks that portals are enabled, transport
 * is available and the domain dimension exists, then builds from the exterior or from inside an
 * active session's interior slot. Both builders end in createOwnedSession, which makes the
 * transform and chunk lease from an arena slot lease obtained earlier. That slot lease is released
 * again when a later step returns null or throws. The portal sync helpers act only on active
 * sessions.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Creates scaled domain sessions for owners building in the exterior or
 * inside another session's interior slot.
 */
final class ScaledDomainSessionFactory {
	private ScaledDomainSessionFactory() {
	}

	/** Returns the owner's building session, creating one when possible; null otherwise. */
	@Nullable
	static ScaledDomainSession ensureSessionForNativeMarker(
		ServerLevel sourceLevel,
		LivingEntity owner
	) {
		// An existing session blocks creation: a building one is returned for reuse, and an owner
		// whose session is active, releasing or discarding gets null until that session leaves the
		// map.
		ScaledDomainSession currentSession = ScaledDomainCoordinator.SESSIONS
			.get(owner.m_20148_());
		if (currentSession != null) {
			return currentSession.isBuilding() ? currentSession : null;
		}
		if (!ScaledDomainCoordinator.areScaledDomainBoundaryPortalsEnabled() ||
			!ScaledDomainCoordinator.transport().isAvailable() ||
			sourceLevel.m_7654_().m_129880_(
				ScaledDomainContext.DOMAIN_DIMENSION
			) == null
		) {
			return null;
		}
		// Inside the domain dimension, an owner can only build within an active session's slot,
		// because findContainingInteriorSession skips sessions in any other phase.
		if (sourceLevel.m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
			ScaledDomainSession interiorSession = ScaledDomainWorldOperations
				.findContainingInteriorSession(owner);
			return interiorSession == null
				? null
				: createInteriorBuildSession(owner, interiorSession);
		}
		return createExteriorBuildSession(
			sourceLevel.m_7654_(),
			sourceLevel,
			owner
		);
	}

	@Nullable
	private static ScaledDomainSession createExteriorBuildSession(
		MinecraftServer server,
		ServerLevel exteriorLevel,
		LivingEntity owner
	) {
		if (
			!ScaledDomainCoordinator
				.areScaledDomainBoundaryPortalsEnabled() ||
			exteriorLevel.m_46472_() ==
				ScaledDomainContext.DOMAIN_DIMENSION
		) {
			return null;
		}
		if (
			!DomainEntityRelocationRuntime
				.isClosedBarrierBuildCandidate(owner)
		) {
			return null;
		}
		ServerLevel domainLevel = server.m_129880_(
			ScaledDomainContext.DOMAIN_DIMENSION
		);
		if (domainLevel == null) {
			return null;
		}
		// If the new domain overlaps an arena-sharing session in this dimension, that session's
		// slot is retained by its interior center so both use one arena; otherwise a fresh slot is
		// acquired, and a null lease aborts creation.
		ScaledDomainSession overlappingSession = ScaledDomainSessionFactory
			.findOverlappingSession(exteriorLevel, owner);
		DomainArenaLease slotLease = overlappingSession == null
			? DomainArenaPool.acquire()
			: DomainArenaPool.retain(
				overlappingSession.transform.interiorCenter()
			);
		if (slotLease == null) {
			return null;
		}
		Vec3 ownerPosition = owner.m_20182_();
		return createOwnedSession(
			exteriorLevel,
			domainLevel,
			owner,
			DomainEntityRelocationRuntime.resolveDomainCenter(
				owner,
				ownerPosition
			),
			DomainEntityRelocationRuntime.resolveDomainPatternAnchor(
				owner,
				ownerPosition
			),
			DomainEntityRelocationRuntime.resolveDomainBaseRadius(owner),
			DomainEntityRelocationRuntime.resolveDomainRadius(owner),
			slotLease
		);
	}

	@Nullable
	private static ScaledDomainSession createInteriorBuildSession(
		LivingEntity owner,
		ScaledDomainSession parentSession
	) {
		// A barrierless owner cannot start a closed build nested inside another session's
		// interior.
		if (
			!DomainEntityRelocationRuntime
				.isClosedBarrierBuildCandidate(owner) ||
			DomainEntityRelocationRuntime.isBarrierlessEffect(owner)
		) {
			return null;
		}
		Vec3 interiorCenter = JjcDomainState.center(owner);
		if (interiorCenter == null) {
			return null;
		}
		Vec3 interiorPatternAnchor = DomainEntityRelocationRuntime
			.resolveDomainPatternAnchor(owner, interiorCenter);
		// Both the center and the pattern anchor are later mapped through the parent's transform,
		// so both must lie inside the parent's slot.
		if (
			!DomainEntityRelocationRuntime.isInInteriorSlot(
				interiorCenter,
				parentSession.transform.interiorCenter()
			) ||
			!DomainEntityRelocationRuntime.isInInteriorSlot(
				interiorPatternAnchor,
				parentSession.transform.interiorCenter()
			)
		) {
			return null;
		}
		// Interior positions are converted to exterior coordinates, so the new transform is built
		// from the same kind of values as an exterior build.
		Vec3 exteriorCenter = parentSession.transform.toExterior(
			interiorCenter
		);
		Vec3 exteriorPatternAnchor = parentSession.transform.toExterior(
			interiorPatternAnchor
		);
		// Retaining the parent's slot makes the nested session share the parent's arena.
		DomainArenaLease slotLease = DomainArenaPool.retain(
			parentSession.transform.interiorCenter()
		);
		if (slotLease == null) {
			return null;
		}
		MinecraftServer server = owner.m_20194_();
		ServerLevel exteriorLevel = server == null
			? null
			: server.m_129880_(parentSession.exteriorDimension);
		ServerLevel domainLevel = owner.m_9236_() instanceof ServerLevel level
			? level
			: null;
		// No session will own the retained slot, so it is released here before returning null.
		if (exteriorLevel == null || domainLevel == null) {
			DomainArenaPool.release(slotLease);
			return null;
		}
		return createOwnedSession(
			exteriorLevel,
			domainLevel,
			owner,
			exteriorCenter,
			exteriorPatternAnchor,
			DomainEntityRelocationRuntime.resolveDomainBaseRadius(owner),
			DomainEntityRelocationRuntime.resolveDomainRadius(owner),
			slotLease
		);
	}

	@Nullable
	private static ScaledDomainSession createOwnedSession(
		ServerLevel exteriorLevel,
		ServerLevel domainLevel,
		LivingEntity owner,
		Vec3 exteriorCenter,
		Vec3 exteriorPatternAnchor,
		double baseExteriorRadius,
		double exteriorRadius,
		DomainArenaLease slotLease
	) {
		DomainSpaceTransform nextTransform;
		DomainChunkLease chunkLease;
		try {
			// The sweep axis is the horizontal part of center minus pattern anchor, and twice the
			// base radius goes ahead of the current radius; for example, a base radius of 12
			// passes 24.
			nextTransform = new DomainSpaceTransform(
				exteriorLevel.m_46472_(),
				exteriorCenter,
				slotLease.center(),
				DomainSweepGeometry.horizontalAxis(
					exteriorCenter.m_82546_(exteriorPatternAnchor)
				),
				baseExteriorRadius * 2.0D,
				exteriorRadius
			);
			chunkLease = DomainChunkLease.acquire(
				exteriorLevel,
				domainLevel,
				nextTransform
			);
		} catch (RuntimeException exception) {
			// At this point only the slot lease exists, so only it is released; a failure while
			// releasing is attached as suppressed, and the original exception is still thrown.
			try {
				DomainArenaPool.release(slotLease);
			} catch (RuntimeException releaseFailure) {
				exception.addSuppressed(releaseFailure);
			}
			throw exception;
		}
		// A null chunk lease means the session cannot be built, so the slot lease is returned to
		// the pool.
		if (chunkLease == null) {
			DomainArenaPool.release(slotLease);
			return null;
		}
		// Once both leases exist, a failure while clearing data, constructing or registering
		// releases both of them, each in its own try so that one failed release does not skip the
		// other.
		try {
			EntityPersistentData.clear(
				owner,
				DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED
			);
			ScaledDomainSession nextSession =
				new ScaledDomainSession(
					owner.m_20148_(),
					nextTransform,
					exteriorPatternAnchor,
					baseExteriorRadius,
					slotLease,
					chunkLease,
					DomainEntityRelocationRuntime.resolveDomainId(owner),
					DomainEntityRelocationRuntime.isMalevolentShrineDomain(
						owner
					),
					DomainEntityRelocationRuntime.isBarrierlessEffect(owner)
				);
			// Registering the session makes it visible to later ensureSessionForNativeMarker calls
			// and to overlap and containment searches.
			ScaledDomainCoordinator.SESSIONS.put(owner.m_20148_(), nextSession);
			return nextSession;
		} catch (RuntimeException exception) {
			try {
				DomainArenaPool.release(slotLease);
			} catch (RuntimeException releaseFailure) {
				exception.addSuppressed(releaseFailure);
			}
			try {
				chunkLease.release();
			} catch (RuntimeException releaseFailure) {
				exception.addSuppressed(releaseFailure);
			}
			throw exception;
		}
	}

	/** Finds an arena-sharing session in the same dimension whose influence overlaps the owner's. */
	@Nullable
	static ScaledDomainSession findOverlappingSession(
		ServerLevel exteriorLevel,
		LivingEntity owner
	) {
		Vec3 ownerCenter = DomainEntityRelocationRuntime.resolveDomainCenter(
			owner,
			owner.m_20182_()
		);
		// Both sides use their effective influence radius, which depends on the barrierless flag,
		// and the first overlapping session in map iteration order is returned.
		double ownerInfluenceRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
			DomainEntityRelocationRuntime.isBarrierlessEffect(owner),
			DomainEntityRelocationRuntime.resolveDomainRadius(owner)
		);
		for (ScaledDomainSession currentSession : ScaledDomainCoordinator.SESSIONS
			.values()) {
			// Releasing and discarding sessions are skipped because canShareArena rejects them,
			// and sessions in other dimensions can never overlap.
			if (
				currentSession.canShareArena() &&
				currentSession.exteriorDimension == exteriorLevel.m_46472_()
			) {
				double sessionInfluenceRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
					currentSession.barrierlessDomainDomain,
					currentSession.exteriorBoundaryRadius
				);
				if (
					DomainOverlapSureHitService.domainsOverlap(
						ownerCenter,
						ownerInfluenceRadius,
						currentSession.transform.exteriorCenter(),
						sessionInfluenceRadius
					)
				) {
					return currentSession;
				}
			}
		}
		return null;
	}

	static boolean syncScaledDomainBoundaryPortals(
		ServerLevel exteriorLevel,
		ServerLevel domainLevel,
		ScaledDomainSession session
	) {
		// A session that is not active reports success without touching any portals.
		if (!session.isActive()) {
			return true;
		}
		if (
			!ScaledDomainCoordinator
				.areScaledDomainBoundaryPortalsEnabled()
		) {
			// With boundary portals disabled, any existing pairs are cleared and the call still
			// counts as successful.
			ScaledDomainBoundaryPortalSyncService
				.clearScaledDomainBoundaryPortals(
					session.scaledDomainBoundaryPortals
				);
			return true;
		}
		return ScaledDomainBoundaryPortalSyncService
			.syncScaledDomainBoundaryPortals(
				exteriorLevel,
				domainLevel,
				session.ownerId,
				session.transform,
				session.exteriorBoundaryRadius,
				session.domainBoundaryHoles,
				session.scaledDomainBoundaryPortals
			);
	}

	static boolean syncScaledDomainBoundaryPortalsNow(
		MinecraftServer server,
		ScaledDomainSession session
	) {
		ServerLevel exteriorLevel = server.m_129880_(
			session.exteriorDimension
		);
		ServerLevel domainLevel = server.m_129880_(
			ScaledDomainContext.DOMAIN_DIMENSION
		);
		// False signals that the exterior level or the domain level is not loaded on this server.
		return exteriorLevel == null || domainLevel == null
			? false
			: syncScaledDomainBoundaryPortals(
				exteriorLevel,
				domainLevel,
				session
			);
	}
}
