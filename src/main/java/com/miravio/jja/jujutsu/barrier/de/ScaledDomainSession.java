package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Per-owner state of a scaled domain: its transform, leases, boundary
 * bookkeeping and lifecycle phase.
 */
final class ScaledDomainSession {
	/**
	 * Shared by all sessions and never reset, so each new session gets a larger sequenceId than
	 * earlier ones in the same process.
	 */
	private static long nextSequence;

	/** UUID of the domain owner. */
	final UUID ownerId;
	/** Process-local creation order. */
	final long sequenceId;
	/** Dimension the domain was expanded in. */
	final ResourceKey<Level> exteriorDimension;

	/** Interior arena slot held by this session. */
	final DomainArenaLease slotLease;
	/** Chunk lease acquired for this session's transform. */
	final DomainChunkLease chunkLease;

	DomainSpaceTransform transform;
	DomainBoundaryCellMap boundaryCells;

	/** Exterior pattern anchor; mapped into the interior by {@link #interiorPatternAnchor()}. */
	final Vec3 exteriorPatternAnchor;
	/** Horizontal sweep axis taken from the transform. */
	final Vec3 sweepAxis;
	/** Base exterior radius the session was created with. */
	final double baseExteriorBoundaryRadius;
	/** Current exterior boundary radius. */
	double exteriorBoundaryRadius;
	/** Domain id resolved from the owner. */
	double domainId;
	boolean malevolentShrineDomain;
	/** Whether the owner has the barrierless effect. */
	boolean barrierlessDomainDomain;
	/** Holes in the domain boundary, used for portal sync. */
	final Set<BlockPos> domainBoundaryHoles = new HashSet<>();
	final Set<BlockPos> exteriorBoundaryBlocks = new HashSet<>();
	final Set<BlockPos> initialExteriorNativeBlocks = new HashSet<>();
	final Set<BlockPos> exteriorRadiusDeltaBlocks = new HashSet<>();

	final NativeBarrierMarkerPair nativeBarrierMarkers = new NativeBarrierMarkerPair();
	/** Sweep in progress, or null. */
	ScaledDomainSweep.ActiveSweep activeSweep;
	/** Boundary portal pairs keyed by boundary face. */
	final Map<DomainBoundaryFaceKey, DomainPortalTransport.BoundaryPortalPair> scaledDomainBoundaryPortals = new HashMap<>();

	/**
	 * NaN means no speed has been observed yet. The sentinel must stay non-finite because
	 * hasExteriorNativeBuildSpeed tests finiteness.
	 */
	private double exteriorNativeBuildSpeed = Double.NaN;
	/** Whether this session's arena reference has been released. */
	private boolean arenaReferenceReleased;
	/** Lifecycle phase of this session. */
	private Phase phase = Phase.BUILDING;

	/** Session lifecycle states. */
	private enum Phase {
		BUILDING, ACTIVE, RELEASING, DISCARDING
	}

	ScaledDomainSession(
		UUID ownerId,
		DomainSpaceTransform transform,
		Vec3 exteriorPatternAnchor,
		double baseExteriorBoundaryRadius,
		DomainArenaLease slotLease,
		DomainChunkLease chunkLease,
		double domainId,
		boolean malevolentShrineDomain,
		boolean barrierlessDomainDomain
	) {
		this.ownerId = ownerId;
		this.sequenceId = nextSequence++;
		this.exteriorDimension = transform.exteriorDimension();
		this.slotLease = slotLease;
		this.chunkLease = chunkLease;
		this.transform = transform;
		this.boundaryCells = DomainBoundaryCellMap.create(this.transform);
		this.exteriorPatternAnchor = exteriorPatternAnchor;
		this.sweepAxis = this.transform.sweepAxis();
		this.baseExteriorBoundaryRadius = baseExteriorBoundaryRadius;
		// The current radius starts from the transform, not from baseExteriorBoundaryRadius, so
		// the two fields may differ from the start.
		this.exteriorBoundaryRadius = transform.exteriorRadius();
		this.domainId = domainId;
		this.malevolentShrineDomain = malevolentShrineDomain;
		this.barrierlessDomainDomain = barrierlessDomainDomain;
	}

	/** Refreshes the domain id and flags from the owner. */
	void updateExteriorState(Entity owner) {
		this.domainId = DomainEntityRelocationRuntime.resolveDomainId(owner);
		this.malevolentShrineDomain = DomainEntityRelocationRuntime
			.isMalevolentShrineDomain(owner);
		// A non-living owner always clears the barrierless flag.
		this.barrierlessDomainDomain = owner instanceof LivingEntity living &&
			DomainEntityRelocationRuntime.isBarrierlessEffect(living);
	}

	/** Refreshes state from the owner inside the domain; the shrine flag is only ever set here. */
	void updateExteriorStateFromInterior(Entity interiorOwner) {
		this.domainId = DomainEntityRelocationRuntime
			.resolveDomainId(interiorOwner);
		// Unlike updateExteriorState, this only ever sets the shrine flag to true. Once true it
		// stays true, even if the interior owner no longer reports a shrine domain.
		this.malevolentShrineDomain = this.malevolentShrineDomain
			|| DomainEntityRelocationRuntime
				.isMalevolentShrineDomain(interiorOwner);
		this.barrierlessDomainDomain = interiorOwner instanceof LivingEntity living &&
			DomainEntityRelocationRuntime.isBarrierlessEffect(living);
	}

	boolean usesMalevolentShrineEntityFloorAnchor() {
		return this.malevolentShrineDomain;
	}

	Vec3 interiorPatternAnchor() {
		return this.transform.toInterior(this.exteriorPatternAnchor);
	}

	double interiorBaseRadius() {
		return this.transform.interiorRadius();
	}

	double interiorRadius() {
		return this.transform.interiorRadius();
	}

	void observeExteriorNativeBuildSpeed(double speed) {
		// Rejects zero, negatives, NaN and infinities. The NaN check matters because NaN passes
		// the <= test, so the NaN sentinel can never be stored as a real observation.
		if (speed <= 0.0D || !Double.isFinite(speed)) {
			throw new IllegalArgumentException(
				"Exterior native barrier speed must be finite"
			);
		}
		this.exteriorNativeBuildSpeed = speed;
	}

	boolean hasExteriorNativeBuildSpeed() {
		return Double.isFinite(this.exteriorNativeBuildSpeed);
	}

	/**
	 * Check hasExteriorNativeBuildSpeed first, because reading before any observation throws.
	 */
	double exteriorNativeBuildSpeed() {
		if (!this.hasExteriorNativeBuildSpeed()) {
			throw new IllegalStateException(
				"Exterior native barrier speed was not observed"
			);
		}
		return this.exteriorNativeBuildSpeed;
	}

	boolean isActive() {
		return this.phase == Phase.ACTIVE;
	}

	boolean isBuilding() {
		return this.phase == Phase.BUILDING;
	}

	boolean isReleasing() {
		return this.phase == Phase.RELEASING;
	}

	boolean isDiscarding() {
		return this.phase == Phase.DISCARDING;
	}

	/**
	 * Returns whether a new session may share this session's arena slot;
	 * only building and active sessions qualify.
	 */
	boolean canShareArena() {
		return this.phase == Phase.BUILDING || this.phase == Phase.ACTIVE;
	}

	/**
	 * Only BUILDING may become ACTIVE. Calling this from RELEASING or DISCARDING also throws.
	 */
	void activate() {
		if (this.phase != Phase.BUILDING) {
			throw new IllegalStateException(
				"Scaled domain session is already active"
			);
		}
		this.phase = Phase.ACTIVE;
	}

	/**
	 * Does nothing unless ACTIVE, so a session still building never enters RELEASING.
	 */
	void beginRelease() {
		if (this.phase == Phase.ACTIVE) {
			this.phase = Phase.RELEASING;
		}
	}

	/**
	 * Any phase may move to DISCARDING. It returns true only on the first call, so discard work
	 * keyed on the result runs once.
	 */
	boolean beginDiscard() {
		if (this.phase == Phase.DISCARDING) {
			return false;
		}
		this.phase = Phase.DISCARDING;
		return true;
	}

	boolean isArenaReferenceReleased() {
		return this.arenaReferenceReleased;
	}

	/**
	 * This flag only ever goes one way; nothing in this class clears it.
	 */
	void markArenaReferenceReleased() {
		this.arenaReferenceReleased = true;
	}
}
