/*
 * Creates, advances and tears down per-owner domain sessions held in
 * DomainPortalExecutionContext.SESSIONS, keyed by the owner's id. A session starts as preparing in
 * the owner's exterior level and claims an interior slot in the domain dimension, either a new one
 * or one shared with an overlapping session. It becomes projected once its barrier is complete and
 * the owner has been placed inside. Barrier builds, shell synchronisation and scaled boundary
 * portal syncs all read and set flags on the session, so each step checks those flags first. A
 * missing level or owner, or an inactive domain, hands the session to DomainSessionCleanupRuntime.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;
import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Session/place lifecycle boundary for DomainExpansion.
 *
 * <p>This class owns session creation and tick lifecycle orchestration while
 * relative placement and cleanup live behind focused services.
 */
final class DomainSessionLifecycle {
    private DomainSessionLifecycle() {
    }

    /**
     * Picks the session a build call should use. It returns null unless the call comes from a
     * server level with a living entity, portals are available and the domain dimension's level
     * exists. Outside the domain dimension it defers to ensurePreparingSession. Inside, it returns
     * the entity's own session, or a projected session built from the interior the entity stands
     * in.
     */
    @Nullable
    static DomainExpansionSession ensureSessionForBuild(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel exteriorLevel) || !(entity instanceof LivingEntity owner)
                || !DomainPortals.isAvailable()
                || exteriorLevel.m_7654_().m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION) == null) {
            return null;
        }
        // Inside the domain dimension no slot is allocated, so an owner without its own session
        // can only get one from an existing interior.
        if (exteriorLevel.m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            DomainExpansionSession interiorSession = DomainPortalExecutionContext.SESSIONS.get(entity.m_20148_());
            if (interiorSession != null) {
                return interiorSession;
            }
            DomainExpansionSession containingSession = DomainPortalRuntime.findContainingInteriorSession(entity);
            return containingSession == null
                    ? null
                    : ensureProjectedInteriorSessionForActiveOwner(exteriorLevel.m_7654_(), exteriorLevel, owner, containingSession);
        }
        return ensurePreparingSession(exteriorLevel.m_7654_(), exteriorLevel, owner);
    }

    /**
     * Keeps exterior domain presence and interior relocation as the same session, allocating or sharing the interior slot up front.
     */
    @Nullable
    static DomainExpansionSession ensurePreparingSession(
            MinecraftServer server, ServerLevel exteriorLevel, LivingEntity owner
    ) {
        // Preparing sessions are anchored in an exterior level, so a call made from inside the
        // domain dimension yields null.
        if (exteriorLevel.m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            return null;
        }
        // There is one session per owner id, so a repeat call returns the stored session
        // unchanged, whatever phase it is in.
        DomainExpansionSession existing = DomainPortalExecutionContext.SESSIONS.get(owner.m_20148_());
        if (existing != null) {
            return existing;
        }
        // A session is made only while the owner is a closed-barrier build candidate or already
        // has an active closed domain.
        boolean barrierBuildCandidate = DomainEntityRelocationRuntime.isClosedBarrierBuildCandidate(owner);
        if (!barrierBuildCandidate && !DomainExpansionRadiusService.isClosedDomainActive(owner)) {
            return null;
        }
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return null;
        }
        // An overlapping session in the same exterior dimension lends its interior slot, so
        // nothing is allocated. Otherwise a fresh slot is requested, and if allocation fails the
        // method returns null before anything is stored.
        DomainExpansionSession overlappingSession = findOverlappingSession(exteriorLevel, owner);
        DomainPortalExecutionContext.InteriorRuntime allocatedRuntime = overlappingSession == null
                ? DomainPortalRuntime.allocateInteriorRuntime(domainLevel)
                : null;
        Vec3 slotCenter = overlappingSession == null
                ? (allocatedRuntime == null ? null : allocatedRuntime.center())
                : overlappingSession.interiorCenter;
        if (slotCenter == null) {
            return null;
        }
        // Clears this stored value so that one left by an earlier session does not carry into the
        // new one.
        EntityPersistentData.clear(owner, DomainEntityData.IDLE_DEATH_GAMBLE_SCENE_SPAWNED);
        // Exterior centre, pattern anchor and radii come from the owner at its current position,
        // and the interior centre is the slot chosen above.
        DomainExpansionSession session = new DomainExpansionSession(
                owner.m_20148_(),
                exteriorLevel.m_46472_(),
                DomainEntityRelocationRuntime.resolveDomainCenter(owner, owner.m_20182_()),
                DomainEntityRelocationRuntime.resolveDomainPatternAnchor(owner, owner.m_20182_()),
                DomainEntityRelocationRuntime.resolveDomainBaseRadius(owner),
                slotCenter,
                DomainEntityRelocationRuntime.resolveDomainRadius(owner),
                DomainEntityRelocationRuntime.resolveDomainId(owner),
                DomainEntityRelocationRuntime.isMalevolentShrineDomain(owner),
                DomainEntityRelocationRuntime.isBarrierlessEffect(owner)
        );
        // Records at once whether the barrier is already complete at the exterior radius, so the
        // later build steps can be skipped.
        session.updateBarrierBuildComplete(owner, session.exteriorBoundaryRadius);
        // The session becomes visible to ticks and lookups only here, after every step that can
        // return null has passed.
        DomainPortalExecutionContext.SESSIONS.put(owner.m_20148_(), session);
        // A runtime is stored under its packed centre and registered only when this call allocated
        // it, because a shared slot already has one.
        if (allocatedRuntime != null) {
            DomainPortalExecutionContext.INTERIOR_RUNTIMES.put(DomainPortalRuntime.packInteriorCenter(slotCenter), allocatedRuntime);
            DomainPortalRuntime.registerInteriorRuntime(allocatedRuntime);
        }
        return session;
    }

    /**
     * Builds a session for an owner whose domain is already active inside another session's
     * interior. The new session is projected from the start and reuses the containing session's
     * interior slot and exterior dimension, so no slot is allocated or registered. It returns null
     * for an owner that is not an active domain owner, for barrierless effects and for an owner
     * with no stored centre.
     */
    @Nullable
    static DomainExpansionSession ensureProjectedInteriorSessionForActiveOwner(
            MinecraftServer server,
            ServerLevel domainLevel,
            LivingEntity owner,
            DomainExpansionSession containingSession
    ) {
        DomainExpansionSession existing = DomainPortalExecutionContext.SESSIONS.get(owner.m_20148_());
        if (existing != null) {
            return existing;
        }
        if (!DomainOverlapSureHitService.isActiveDomainOwner(owner)) {
            return null;
        }
        if (DomainEntityRelocationRuntime.isBarrierlessEffect(owner)) {
            return null;
        }
        Vec3 currentCenter = JjcDomainState.center(owner);
        if (currentCenter == null) {
            return null;
        }
        Vec3 currentPatternAnchor = DomainEntityRelocationRuntime.resolveDomainPatternAnchor(owner, currentCenter);
        // Positions inside the containing slot are mapped from its interior centre to its exterior
        // centre. Positions outside the slot are taken to be exterior coordinates already.
        Vec3 exteriorCenter = DomainEntityRelocationRuntime.isInInteriorSlot(currentCenter, containingSession.interiorCenter)
                ? DomainPortalRuntime.mapRelativePosition(currentCenter, containingSession.interiorCenter, containingSession.exteriorCenter)
                : currentCenter;
        Vec3 exteriorPatternAnchor = DomainEntityRelocationRuntime.isInInteriorSlot(currentPatternAnchor, containingSession.interiorCenter)
                ? DomainPortalRuntime.mapRelativePosition(currentPatternAnchor, containingSession.interiorCenter, containingSession.exteriorCenter)
                : currentPatternAnchor;
        DomainExpansionSession session = new DomainExpansionSession(
                owner.m_20148_(),
                containingSession.exteriorDimension,
                exteriorCenter,
                exteriorPatternAnchor,
                DomainEntityRelocationRuntime.resolveDomainBaseRadius(owner),
                containingSession.interiorCenter,
                DomainEntityRelocationRuntime.resolveDomainRadius(owner),
                DomainEntityRelocationRuntime.resolveDomainId(owner),
                DomainEntityRelocationRuntime.isMalevolentShrineDomain(owner),
                DomainEntityRelocationRuntime.isBarrierlessEffect(owner)
        );
        // Set before the completeness check, so runExteriorBarrierBuild and the tick loop treat
        // this session as projected.
        session.projected = true;
        session.updateBarrierBuildComplete(owner, session.exteriorBoundaryRadius);
        DomainPortalExecutionContext.SESSIONS.put(owner.m_20148_(), session);
        return session;
    }

    /**
     * Finds a session in the same exterior dimension whose effective influence radius overlaps the owner's.
     */
    @Nullable
    static DomainExpansionSession findOverlappingSession(ServerLevel exteriorLevel, LivingEntity owner) {
        // Both the owner and each session go through resolveEffectiveInfluenceRadius with their
        // barrierless flag before the overlap test, rather than using the raw boundary radius.
        Vec3 ownerCenter = DomainEntityRelocationRuntime.resolveDomainCenter(owner, owner.m_20182_());
        double ownerRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
                DomainEntityRelocationRuntime.isBarrierlessEffect(owner),
                DomainEntityRelocationRuntime.resolveDomainRadius(owner)
        );
        // Returns the first overlapping session in SESSIONS iteration order, and sessions in any
        // phase are considered.
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (session.exteriorDimension != exteriorLevel.m_46472_()) {
                continue;
            }
            double sessionRadius = DomainOverlapSureHitService.resolveEffectiveInfluenceRadius(
                    session.barrierlessDomainDomain,
                    session.exteriorBoundaryRadius
            );
            if (DomainOverlapSureHitService.domainsOverlap(ownerCenter, ownerRadius, session.exteriorCenter, sessionRadius)) {
                return session;
            }
        }
        return null;
    }

    /**
     * Builds the barrier in the domain dimension for a preparing session whose barrier is not yet
     * complete. The build goes around the interior centre and pattern anchor and is scaled from
     * the base radius to the interior radius.
     */
    static void runInteriorBarrierBuild(MinecraftServer server, DomainExpansionSession session, LivingEntity owner) {
        if (session.projected || session.barrierBuildComplete) {
            return;
        }
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return;
        }
        // Refreshes the session from the owner before building, so the build sees current values.
        session.updateExteriorState(owner);
        DomainEntityRelocationRuntime.runMappedBarrierBuild(
            domainLevel,
            owner,
            session.interiorCenter,
                session.interiorPatternAnchor(),
                session.baseExteriorBoundaryRadius,
                session.interiorRadius
        );
    }

    /**
     * Mirrors runInteriorBarrierBuild for projected sessions. The owner is inside, so the barrier
     * is built back onto the exterior level at the exterior centre and radius, after the session
     * is refreshed from the interior owner.
     */
    static void runExteriorBarrierBuild(MinecraftServer server, DomainExpansionSession session, LivingEntity interiorOwner) {
        if (!session.projected || session.barrierBuildComplete) {
            return;
        }
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        if (exteriorLevel == null) {
            return;
        }
        session.updateExteriorStateFromInterior(interiorOwner);
        DomainEntityRelocationRuntime.runMappedBarrierBuild(
                exteriorLevel,
                interiorOwner,
                session.exteriorCenter,
                session.exteriorPatternAnchor,
                session.baseExteriorBoundaryRadius,
                session.exteriorBoundaryRadius
        );
    }

    /**
     * An owner inside the domain dimension is checked against the session's stored exterior
     * radius, because its runtime radii are set to the interior values while it is projected.
     * Outside, the radius is resolved from the owner.
     */
    static void updateSessionBarrierBuildComplete(DomainExpansionSession session, LivingEntity owner) {
        double currentRadius = owner.m_9236_().m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION
                ? session.exteriorBoundaryRadius
                : DomainEntityRelocationRuntime.resolveDomainRadius(owner);
        session.updateBarrierBuildComplete(owner, currentRadius);
    }

    /**
     * Builds the completed barrier shells in both the exterior and the interior level once per session.
     */
    static void synchronizeCompletedBarrierShells(
            MinecraftServer server, DomainExpansionSession session, LivingEntity owner
    ) {
        // The flag is set only after both builds have run, so a call that returns early because a
        // level is missing is retried on a later call.
        if (!session.barrierBuildComplete || session.completedBarrierShellSynchronized) {
            return;
        }
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (exteriorLevel == null || domainLevel == null) {
            return;
        }
        // Refreshes exterior state from whichever side the owner is on at the moment.
        if (owner.m_9236_().m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            session.updateExteriorStateFromInterior(owner);
        } else {
            session.updateExteriorState(owner);
        }
        // The exterior shell is built first at the exterior radius, then the interior shell at the
        // interior radius, both scaled from the same base radius.
        DomainEntityRelocationRuntime.runCompletedBarrierBuild(
                exteriorLevel,
                owner,
                session.exteriorCenter,
                session.exteriorPatternAnchor,
                session.baseExteriorBoundaryRadius,
                session.exteriorBoundaryRadius
        );
        DomainEntityRelocationRuntime.runCompletedBarrierBuild(
                domainLevel,
                owner,
                session.interiorCenter,
                session.interiorPatternAnchor(),
                session.baseExteriorBoundaryRadius,
                session.interiorRadius
        );
        session.completedBarrierShellSynchronized = true;
    }

    /**
     * Discards the session when either level is missing, when the owner is no longer found in the
     * exterior level, or when the owner neither has an active closed domain nor remains a build
     * candidate. A candidate whose domain is not active yet keeps the session waiting without
     * projecting it.
     */
    static void tickPreparingSession(MinecraftServer server, DomainExpansionSession session) {
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (exteriorLevel == null || domainLevel == null) {
            DomainSessionCleanupRuntime.discardSession(server, session, true, true);
            return;
        }
        LivingEntity owner = DomainPortalRuntime.findLivingEntity(exteriorLevel, session.ownerId);
        if (owner == null) {
            DomainSessionCleanupRuntime.discardSession(server, session, true, true);
            return;
        }
        boolean closedDomainActive = DomainExpansionRadiusService.isClosedDomainActive(owner);
        if (!closedDomainActive && !DomainEntityRelocationRuntime.isClosedBarrierBuildCandidate(owner)) {
            DomainSessionCleanupRuntime.discardSession(server, session, true, true);
            return;
        }
        if (closedDomainActive) {
            projectClosedInteriorSession(server, exteriorLevel, domainLevel, owner, session);
        }
    }

    /**
     * Moves a preparing session's owner into the interior and returns the owner as found in the
     * domain level. It returns null while projection cannot happen yet. An already projected
     * session returns its interior owner without repeating any step.
     */
    @Nullable
    static LivingEntity projectClosedInteriorSession(
            MinecraftServer server,
            ServerLevel exteriorLevel,
            ServerLevel domainLevel,
            LivingEntity owner,
            DomainExpansionSession session
    ) {
        if (session.projected) {
            return DomainPortalRuntime.findLivingEntity(domainLevel, session.ownerId);
        }
        if (!DomainExecutionWorldResolver.shouldUseInterior(DomainStateView.of(owner))) {
            return null;
        }
        // Completion is checked only after refreshing exterior state, and an incomplete barrier
        // leaves the session preparing for a later tick.
        session.updateExteriorState(owner);
        if (!session.barrierBuildComplete) {
            return null;
        }
        // The order matters. Shells and portals exist before any entity moves, and the owner is
        // looked up in the domain level only after placement. If the owner did not arrive, the
        // session is discarded.
        synchronizeCompletedBarrierShells(server, session, owner);
        syncScaledDomainBoundaryPortals(exteriorLevel, domainLevel, session);
        DomainSessionEntityPlacementService.placeEntitiesIntoInterior(exteriorLevel, domainLevel, session);
        LivingEntity projectedOwner = DomainPortalRuntime.findLivingEntity(domainLevel, session.ownerId);
        if (projectedOwner == null) {
            DomainSessionCleanupRuntime.discardSession(server, session, true, true);
            return null;
        }
        // Pins the moved owner to the interior centre and radii before the session is flagged
        // projected.
        DomainEntityRelocationRuntime.applyDomainState(projectedOwner, session.interiorCenter, session.interiorPatternAnchor());
        DomainExpansionRadiusRuntime.setRuntimeRadii(projectedOwner, session.baseExteriorBoundaryRadius, session.interiorRadius);
        session.projected = true;
        return projectedOwner;
    }

    /**
     * Does the per-tick upkeep of a projected session. A missing level discards the session, while
     * a missing interior owner or an inactive closed domain starts its release instead.
     */
    static void tickProjectedSession(MinecraftServer server, DomainExpansionSession session) {
        ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (exteriorLevel == null || domainLevel == null) {
            DomainSessionCleanupRuntime.discardSession(server, session, true, true);
            return;
        }
        LivingEntity interiorOwner = DomainPortalRuntime.findLivingEntity(domainLevel, session.ownerId);
        if (interiorOwner == null || !DomainExpansionRadiusService.isClosedDomainActive(interiorOwner)) {
            DomainSessionCleanupRuntime.releaseProjectedSession(server, session);
            return;
        }
        // Escaped entities are returned first. The session then follows the interior owner, and
        // the owner is pinned again to the interior centre and radii.
        DomainSessionCleanupRuntime.restoreEscapedInteriorEntities(exteriorLevel, domainLevel, session);
        session.updateExteriorStateFromInterior(interiorOwner);
        DomainEntityRelocationRuntime.applyDomainState(interiorOwner, session.interiorCenter, session.interiorPatternAnchor());
        DomainExpansionRadiusRuntime.setRuntimeRadii(interiorOwner, session.baseExteriorBoundaryRadius, session.interiorRadius);
        DomainPortalRuntime.refreshLinkedBarrierKeepalive(exteriorLevel, session.exteriorCenter);
        // Expired portal entries are dropped against a value read from the exterior level through
        // m_46467_. After that, entities are placed into the interior again and the exterior scene
        // visuals are synced.
        ScaledDomainBoundaryPortalSyncService.discardExpiredScaledDomainBoundaryPortals(
                session.scaledDomainBoundaryPortals,
                session.expiredScaledDomainBoundaryPortalKeys,
                exteriorLevel.m_46467_()
        );
        DomainSessionEntityPlacementService.placeEntitiesIntoInterior(exteriorLevel, domainLevel, session);
        DomainSceneContinuationRuntime.syncExteriorSceneVisuals(exteriorLevel, domainLevel, session);
    }

    static void syncScaledDomainBoundaryPortals(
            ServerLevel exteriorLevel,
            ServerLevel domainLevel,
            DomainExpansionSession session
    ) {
        // Does nothing before the barrier is complete. When BarrierSettings turns scaled portals
        // off, existing portals and expired keys are cleared so none linger.
        if (!session.barrierBuildComplete) {
            return;
        }
        if (!DomainSessionTickCoordinator.areScaledDomainBoundaryPortalsEnabled()) {
            ScaledDomainBoundaryPortalSyncService.clearScaledDomainBoundaryPortals(session.scaledDomainBoundaryPortals);
            session.expiredScaledDomainBoundaryPortalKeys.clear();
            return;
        }
        ScaledDomainBoundaryPortalSyncService.syncScaledDomainBoundaryPortals(
                exteriorLevel,
                domainLevel,
                session.ownerId,
                session.exteriorCenter,
                session.interiorCenter,
                session.exteriorBoundaryRadius,
                session.interiorRadius,
                session.domainBoundaryHoles,
                session.expiredScaledDomainBoundaryPortalKeys,
                session.scaledDomainBoundaryPortals
        );
    }

    /**
     * Syncs each session flagged as pending, but only once its barrier is complete and its
     * exterior level exists. The flag is cleared just before the sync, so a skipped session stays
     * pending for a later flush.
     */
    static void flushPendingScaledDomainBoundaryPortalSyncs(MinecraftServer server) {
        if (!DomainSessionTickCoordinator.areScaledDomainBoundaryPortalsEnabled()) {
            return;
        }
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return;
        }
        for (DomainExpansionSession session : DomainPortalExecutionContext.SESSIONS.values()) {
            if (!session.scaledDomainBoundaryPortalSyncPending || !session.barrierBuildComplete) {
                continue;
            }
            ServerLevel exteriorLevel = server.m_129880_(session.exteriorDimension);
            if (exteriorLevel == null) {
                continue;
            }
            session.scaledDomainBoundaryPortalSyncPending = false;
            syncScaledDomainBoundaryPortals(exteriorLevel, domainLevel, session);
        }
    }
}
