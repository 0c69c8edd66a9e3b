/*
 * Moves each scaled-domain session through building, active, releasing and discarding. A building
 * session is discarded when its owner disappears or is no longer a closed-barrier candidate. Once
 * the closed domain is active, the transfer is finished and the session is activated with its
 * boundary portals. Active sessions maintain barrier markers and start a release when the closed
 * domain ends; tickRelease then removes the session and frees portals, arena reference and chunk
 * lease once the markers finish. A discard removes the session at once and parks it in
 * PENDING_DISCARDS; slot clearing and resource release wait until no live session shares its slot
 * lease.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierBlockRestorationService;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/** Session tick, activation, release and discard state transitions. */
final class ScaledDomainLifecycle {
    /**
     * Insertion order makes finalization and resolveEntityReturnSession see pending discards
     * oldest first. Being a set, it parks each session once.
     */
    private static final Set<ScaledDomainSession> PENDING_DISCARDS = new LinkedHashSet<>();

    private ScaledDomainLifecycle() {
    }

    /** Drives every state and falls back to discard when either level is missing. */
    static void tick(MinecraftServer server, ScaledDomainSession session) {
        // Identity check: a session no longer mapped for its owner, for example one discarded
        // earlier in the same copied loop, is skipped.
        if (ScaledDomainCoordinator.SESSIONS.get(session.ownerId) != session) return;
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        // Without either level the session cannot progress, so it is discarded instead of waiting.
        if (exteriorLevel == null || domainLevel == null) {
            discard(server, session);
            return;
        }

        // Releasing is checked before active; a session that is neither is still building.
        if (session.isReleasing()) {
            tickRelease(exteriorLevel, session);
            return;
        }
        if (session.isActive()) {
            tickActive(server, exteriorLevel, domainLevel, session);
            return;
        }
        tickBuilding(server, exteriorLevel, domainLevel, session);
    }

    /**
     * Advances a session that is not yet active: discards it when the owner is gone
     * or no longer building a closed barrier, otherwise continues the transfer.
     */
    private static void tickBuilding(MinecraftServer server, ServerLevel exteriorLevel, ServerLevel domainLevel,
            ScaledDomainSession session) {
        // During the transfer the owner may be in either level, so both are searched.
        LivingEntity owner = resolveOwner(exteriorLevel, domainLevel, session);
        if (owner == null) {
            discard(server, session);
            return;
        }
        // State is refreshed from the owner's current side before the candidate checks.
        updateState(owner, session);
        boolean closedDomainActive = DomainExpansionRadiusService.isClosedDomainActive(owner);
        // Discards only when the closed domain is inactive and the owner is also no longer a build
        // candidate.
        if (!closedDomainActive && !DomainEntityRelocationRuntime.isClosedBarrierBuildCandidate(owner)) {
            discard(server, session);
            return;
        }

        if (closedDomainActive) {
            // A closed domain finishes the transfer at once and activates the session.
            projectClosedInteriorSession(exteriorLevel, domainLevel, owner, session);
            return;
        }

        // Otherwise the sweep transfer advances one step, passing exteriorLevel.m_46467_().
        ScaledDomainSweep.tickTransfer(exteriorLevel, domainLevel, exteriorLevel.m_46467_(), session);
    }

    /**
     * Finishes the transfer into the interior and activates the session, returning
     * the owner found in the domain level, or null when the session is not (yet)
     * usable; a failed activation discards the session.
     */
    static @Nullable LivingEntity projectClosedInteriorSession(ServerLevel exteriorLevel,
            ServerLevel domainLevel,
            LivingEntity owner,
            ScaledDomainSession session) {
        // An already active session only looks up its owner in the domain level, so repeated calls
        // change nothing.
        if (session.isActive()) return ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
        // Returns null without discarding when the owner's state does not call for the interior,
        // leaving the session building for a later attempt.
        if (!DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner))) return null;
        updateState(owner, session);
        // A false result means the transfer is not finished yet; the session stays building.
        if (!ScaledDomainSweep.tickTransferAndFinish(exteriorLevel, domainLevel, exteriorLevel.m_46467_(), session)) return null;
        LivingEntity projectedOwner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
        // Activation requires the owner to be present in the domain level and the native barrier
        // markers to be complete; otherwise the session is discarded.
        if (projectedOwner == null || !session.nativeBarrierMarkers.isComplete(session)) {
            discard(exteriorLevel.m_7654_(), session);
            return null;
        }
        // The session is activated before portal sync, so a failed sync discards a session that is
        // already active.
        session.activate();
        if (!ScaledDomainSessionFactory.syncScaledDomainBoundaryPortals(exteriorLevel, domainLevel, session)) {
            discard(exteriorLevel.m_7654_(), session);
            return null;
        }
        return projectedOwner;
    }

    /**
     * Discards when the owner is missing from the interior or the barrier markers
     * cannot be maintained, and begins the release once the closed domain ends.
     */
    private static void tickActive(MinecraftServer server, ServerLevel exteriorLevel, ServerLevel domainLevel,
            ScaledDomainSession session) {
        // The owner is searched only in the domain level, so an owner who left the interior counts
        // as missing.
        LivingEntity owner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
        if (owner == null) {
            discard(server, session);
        } else if (!DomainExpansionRadiusService.isClosedDomainActive(owner)) {
            beginRelease(server, session);
        } else if (!session.nativeBarrierMarkers.maintain(exteriorLevel, domainLevel,
                owner.m_9236_().m_46472_(), session)) {
            discard(server, session);
        } else {
            // Interior state is copied to the exterior side only on a tick where the markers were
            // maintained successfully.
            session.updateExteriorStateFromInterior(owner);
        }
    }

    /**
     * Begins the release of an active session; a session that never became active
     * is discarded instead.
     */
    static void beginManagedRelease(MinecraftServer server, ScaledDomainSession session) {
        // Repeated calls during a release do nothing.
        if (session.isReleasing()) {
            return;
        }
        if (session.isActive()) {
            beginRelease(server, session);
            return;
        }
        discard(server, session);
    }

    private static void beginRelease(MinecraftServer server, ScaledDomainSession session) {
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        if (exteriorLevel == null || domainLevel == null) {
            discard(server, session);
            return;
        }
        // The owner must still be in the interior; its final state is captured before the session
        // is marked as releasing.
        LivingEntity interiorOwner = ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
        if (interiorOwner == null) {
            discard(server, session);
            return;
        }
        session.updateExteriorStateFromInterior(interiorOwner);
        session.beginRelease();
        // If the markers cannot begin their release, the session is discarded even though it is
        // already marked as releasing.
        if (!session.nativeBarrierMarkers.beginRelease(interiorOwner.m_9236_().m_46472_(), session)) {
            discard(server, session);
            return;
        }
        // When another session that can share the arena uses the same slot lease, the entities
        // stay for it; only the last such session returns them.
        if (!hasOtherInteriorOccupantSession(session)) {
            // Return the interior entities to the exterior and restore the owner's exterior domain state.
            DomainSessionEntityTransferService.restoreInteriorSlotEntities(exteriorLevel, domainLevel, session);
            // The owner is searched in the exterior after the restore; if not found there, its
            // state is left unchanged.
            Entity restoredOwner = ScaledDomainWorldOperations.findEntity(exteriorLevel, session.ownerId);
            if (restoredOwner != null) {
                DomainEntityRelocationRuntime.applyDomainState(restoredOwner, session.transform.exteriorCenter(),
                        session.exteriorPatternAnchor);
                DomainExpansionRadiusRuntime.setRuntimeRadii(restoredOwner,
                        session.baseExteriorBoundaryRadius, session.exteriorBoundaryRadius);
            }
        }
        // Portals stay open until the release has finished in tickRelease.
    }

    private static void tickRelease(ServerLevel exteriorLevel, ScaledDomainSession session) {
        // Polled every tick until the markers report the release as finished.
        if (!session.nativeBarrierMarkers.hasFinishedRelease()) {
            return;
        }
        // Delta blocks are removed first, then the session leaves SESSIONS so it is not ticked
        // again. The finally block releases the arena and chunk lease even if portal release
        // throws.
        restoreExteriorRadiusDeltaBlocks(exteriorLevel, session);
        ScaledDomainCoordinator.SESSIONS.remove(session.ownerId);
        try {
            releasePortals(session);
        } finally {
            releaseOwnedResources(session);
        }
    }

    /** Idempotently removes the session and its live artifacts, leaving the arena cleanup for later finalization. */
    static void discard(@Nullable MinecraftServer server, ScaledDomainSession session) {
        // A session already discarding but no longer pending is finished, so the call returns. A
        // pending one re-enters only to retry finalization.
        if (session.isDiscarding() && !PENDING_DISCARDS.contains(session)) return;
        ServerLevel exteriorLevel = server == null ? null
                : server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server == null ? null
                : server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        RuntimeException failure = null;
        // The cleanup steps run only when beginDiscard() returns true.
        if (session.beginDiscard()) {
            // The two-argument remove drops the entry only if it still maps to this session, so a
            // newer session for the same owner survives.
            ScaledDomainCoordinator.SESSIONS.remove(session.ownerId, session);
            // Parked before cleanup, so finalization is still attempted later even if a cleanup
            // step throws.
            PENDING_DISCARDS.add(session);
            // Each step is wrapped so later steps still run; the first failure is thrown at the
            // end with the rest suppressed.
            failure = captureFailure(failure, () -> releasePortals(session));
            failure = captureFailure(failure, () -> session.nativeBarrierMarkers.discard(session));
            // Entities are returned only when both levels exist and no other session that can
            // share the arena still occupies the slot.
            if (exteriorLevel != null && domainLevel != null
                    && !hasOtherInteriorOccupantSession(session)) {
                failure = captureFailure(failure,
                        () -> DomainSessionEntityTransferService.restoreInteriorSlotEntities(exteriorLevel,
                                domainLevel, session));
            }
            // Block removal needs only the exterior level.
            if (exteriorLevel != null) {
                failure = captureFailure(failure, () -> restoreExteriorRadiusDeltaBlocks(exteriorLevel, session));
                failure = captureFailure(failure, () -> discardExteriorNativeBlocks(exteriorLevel, session));
            }
        }
        // Finalization is attempted even after cleanup failures, and its failure joins the others.
        try {
            finishDiscardIfArenaUnused(server, session);
        } catch (RuntimeException finishFailure) {
            failure = appendFailure(failure, finishFailure);
        }
        if (failure != null) {
            throw failure;
        }
    }

    /** Retries finalization of every pending discard whose arena is no longer used by a live session. */
    static void tickPendingDiscards(@Nullable MinecraftServer server) {
        RuntimeException failure = null;
        // Iterates a copy because finalization removes entries from PENDING_DISCARDS.
        for (ScaledDomainSession session : List.copyOf(PENDING_DISCARDS)) {
            try {
                finishDiscardIfArenaUnused(server, session);
            } catch (RuntimeException finishFailure) {
                failure = appendFailure(failure, finishFailure);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    /**
     * Makes one last normal finalization pass, then releases the resources of
     * every discard still pending.
     */
    static void closePendingDiscardsOnServerStopping(MinecraftServer server) {
        RuntimeException failure = null;
        try {
            // A normal pass first clears slots whose arena is free; its failure is kept but does
            // not stop the forced release below.
            tickPendingDiscards(server);
        } catch (RuntimeException finishFailure) {
            failure = finishFailure;
        }
        // Sessions still pending, for example because their arena is shared or the domain level is
        // gone, get their resources released without their slot blocks being cleared; a session
        // whose release throws stays in the set.
        for (ScaledDomainSession session : List.copyOf(PENDING_DISCARDS)) {
            try {
                releaseOwnedResources(session);
                PENDING_DISCARDS.remove(session);
            } catch (RuntimeException releaseFailure) {
                failure = appendFailure(failure, releaseFailure);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static void finishDiscardIfArenaUnused(@Nullable MinecraftServer server, ScaledDomainSession session) {
        // Finalization waits while any non-discarding session in SESSIONS holds the same slot
        // lease.
        if (!session.isDiscarding() || hasOtherLiveArenaSession(session)) return;
        // Collect every pending discard that shares this arena so they are finalized together.
        List<ScaledDomainSession> pending = new ArrayList<>();
        for (ScaledDomainSession candidate : PENDING_DISCARDS) {
            // Leases are compared by reference. If pending sessions A and B share a lease, the
            // first call finalizes both.
            if (candidate.isDiscarding() && candidate.slotLease == session.slotLease) {
                pending.add(candidate);
            }
        }
        // Empty when the session is discarding but was already finalized and removed from pending.
        if (pending.isEmpty()) return;

        ServerLevel domainLevel = server == null ? null
                : server.m_129880_(ScaledDomainContext.DOMAIN_DIMENSION);
        // Without the domain level nothing is cleared, and every candidate stays pending for the
        // next tick.
        if (domainLevel == null) return;
        // Slot blocks and visual entities are cleared once for the shared arena, using this
        // session's data.
        ScaledDomainWorldOperations.clearInteriorSlotBlocks(domainLevel, session);
        ScaledDomainWorldOperations.discardInteriorDomainVisualEntities(domainLevel, session);

        RuntimeException failure = null;
        for (ScaledDomainSession candidate : pending) {
            try {
                releaseOwnedResources(candidate);
                // A session leaves pending only after its release succeeds, so a failed one is
                // retried on a later tick.
                PENDING_DISCARDS.remove(candidate);
            } catch (RuntimeException releaseFailure) {
                failure = appendFailure(failure, releaseFailure);
            }
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static boolean hasOtherLiveArenaSession(ScaledDomainSession session) {
        for (ScaledDomainSession candidate : ScaledDomainCoordinator.SESSIONS.values()) {
            // Discarding sessions no longer hold the arena, so they do not block finalization.
            if (candidate != session && candidate.slotLease == session.slotLease && !candidate.isDiscarding()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the owner's live session, else its pending-discard session, else
     * the given fallback.
     */
    static ScaledDomainSession resolveEntityReturnSession(UUID ownerId, ScaledDomainSession fallback) {
        // A live session wins over pending ones; among pending ones, the oldest match in insertion
        // order is returned.
        ScaledDomainSession active = ScaledDomainCoordinator.SESSIONS.get(ownerId);
        if (active != null) {
            return active;
        }
        for (ScaledDomainSession pending : PENDING_DISCARDS) {
            if (pending.ownerId.equals(ownerId)) {
                return pending;
            }
        }
        return fallback;
    }

    private static void releaseOwnedResources(ScaledDomainSession session) {
        RuntimeException failure = null;
        // The arena reference is released at most once, because the flag is set only after a
        // successful release. The chunk lease release is attempted on every call.
        if (!session.isArenaReferenceReleased()) {
            try {
                DomainArenaPool.release(session.slotLease);
                session.markArenaReferenceReleased();
            } catch (RuntimeException releaseFailure) {
                failure = releaseFailure;
            }
        }
        try {
            session.chunkLease.release();
        } catch (RuntimeException releaseFailure) {
            failure = appendFailure(failure, releaseFailure);
        }
        if (failure != null) {
            throw failure;
        }
    }

    private static void discardExteriorNativeBlocks(ServerLevel exteriorLevel, ScaledDomainSession session) {
        // Iterates a copy and then empties both sets; exteriorBoundaryBlocks is cleared without
        // removing any blocks of its own.
        for (BlockPos pos : List.copyOf(session.initialExteriorNativeBlocks)) {
            BarrierBlockRestorationService.removeBarrierBlock(exteriorLevel, pos);
        }
        session.exteriorBoundaryBlocks.clear();
        session.initialExteriorNativeBlocks.clear();
    }

    /** Removes the barrier blocks this session added to the exterior for radius changes. */
    private static void restoreExteriorRadiusDeltaBlocks(ServerLevel exteriorLevel, ScaledDomainSession session) {
        for (BlockPos pos : List.copyOf(session.exteriorRadiusDeltaBlocks)) {
            // If a removal throws, the set is not cleared, so a later call retries every position.
            BarrierBlockRestorationService.removeBarrierBlock(exteriorLevel, pos);
        }
        session.exteriorRadiusDeltaBlocks.clear();
    }

    private static void releasePortals(ScaledDomainSession session) {
        ScaledDomainBoundaryPortalSyncService.clearScaledDomainBoundaryPortals(session.scaledDomainBoundaryPortals);
        ScaledDomainSweep.finish(session);
    }

    /** Finds the owner in the exterior level first, then in the domain level. */
    private static @Nullable LivingEntity resolveOwner(ServerLevel exteriorLevel, ServerLevel domainLevel,
            ScaledDomainSession session) {
        LivingEntity exteriorOwner = ScaledDomainWorldOperations.findLivingEntity(exteriorLevel, session.ownerId);
        return exteriorOwner != null ? exteriorOwner
                : ScaledDomainWorldOperations.findLivingEntity(domainLevel, session.ownerId);
    }

    private static void updateState(LivingEntity owner, ScaledDomainSession session) {
        // Which side's state is refreshed depends on the dimension the owner is currently in.
        if (owner.m_9236_().m_46472_() == ScaledDomainContext.DOMAIN_DIMENSION) {
            session.updateExteriorStateFromInterior(owner);
        } else {
            session.updateExteriorState(owner);
        }
    }

    private static boolean hasOtherInteriorOccupantSession(ScaledDomainSession session) {
        for (ScaledDomainSession candidate : ScaledDomainCoordinator.SESSIONS.values()) {
            // Unlike hasOtherLiveArenaSession, this uses canShareArena rather than the discarding
            // flag to decide who still occupies the slot.
            if (candidate != session && candidate.canShareArena() && candidate.slotLease == session.slotLease) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs one cleanup step and folds any RuntimeException into the accumulated failure instead of
     * throwing.
     */
    private static @Nullable RuntimeException captureFailure(@Nullable RuntimeException failure, Runnable cleanup) {
        try {
            cleanup.run();
            return failure;
        } catch (RuntimeException exception) {
            return appendFailure(failure, exception);
        }
    }

    /**
     * The first failure stays primary and later ones are attached as suppressed. For example,
     * portal release throws A and the markers throw B, so A is thrown with B suppressed.
     */
    private static RuntimeException appendFailure(@Nullable RuntimeException failure, RuntimeException exception) {
        if (failure == null) {
            return exception;
        }
        failure.addSuppressed(exception);
        return failure;
    }
}
