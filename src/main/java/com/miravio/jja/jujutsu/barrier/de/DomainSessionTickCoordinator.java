/*
 * Drives every domain session each server tick and handles the events that cross between exterior
 * and interior: an entity logging out, keeping an owner's centre pinned inside the domain
 * dimension, and carrying a closed domain into the interior after its barrier is created. Each
 * entry point reads sessions from DomainPortalExecutionContext.SESSIONS and passes phase work to
 * DomainSessionLifecycle and DomainSessionCleanupRuntime. A session's phase is picked from its
 * releasing and projected flags, with releasing checked first. The tick does nothing when portals
 * are unavailable or the domain dimension's level is missing.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.BarrierSettings;

import java.util.ArrayList;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Runs and coordinates DomainExpansion placement sessions for the exterior/interior handoff point.
 */
final class DomainSessionTickCoordinator {
    private DomainSessionTickCoordinator() {
    }

    /**
     * Restores entities outside known interiors first. After that it ticks each session in its
     * phase, and last flushes pending portal syncs. Linked barrier mutations are synced as they
     * are recorded, so none wait here.
     */
    public static void tick(@Nullable MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!DomainPortals.isAvailable()
                || server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION) == null) {
            return;
        }
        // Restoration is gated by hasProjectedSessions and runs before any session ticks.
        if (DomainSessionCleanupRuntime.hasProjectedSessions()) {
            DomainSessionCleanupRuntime.restoreEntitiesOutsideKnownInteriors(server);
        }
        // Iterates over a copy, so the loop is unaffected when a tick discards, releases or adds
        // sessions.
        for (DomainExpansionSession session : new ArrayList<>(DomainPortalExecutionContext.SESSIONS.values())) {
            // Releasing wins over projected, and a session that is neither is still preparing.
            if (session.releasing) {
                DomainSessionCleanupRuntime.tickReleasingSession(server, session);
                continue;
            }
            if (session.projected) {
                DomainSessionLifecycle.tickProjectedSession(server, session);
                continue;
            }
            DomainSessionLifecycle.tickPreparingSession(server, session);
        }
        // Pending portal syncs are flushed once, after every session has ticked.
        DomainSessionLifecycle.flushPendingScaledDomainBoundaryPortalSyncs(server);
    }

    public static boolean areScaledDomainBoundaryPortalsEnabled() {
        return BarrierSettings.scaledDomain();
    }

    /**
     * Moves a logging-out entity found inside a session's interior back to the exterior level.
     * Positions map from the interior centre to the exterior centre using the outer placement
     * radii, one block outside each boundary. For example, an interior radius of 12 gives 13, an
     * exterior radius of 30 gives 31, and a radius of 0 still gives 1.
     */
    public static void onPlayerLoggedOut(Entity player) {
        if (!(player instanceof LivingEntity livingEntity) || !DomainPortals.isAvailable()) {
            return;
        }
        DomainExpansionSession session = DomainPortalRuntime.findContainingInteriorSession(livingEntity);
        if (session == null) {
            return;
        }
        ServerLevel exteriorLevel = livingEntity.m_20194_() == null
                ? null
                : livingEntity.m_20194_().m_129880_(session.exteriorDimension);
        if (exteriorLevel == null) {
            return;
        }
        Entity restored = DomainEntityRelocationRuntime.relocateRelativeToCenter(
                livingEntity,
                exteriorLevel,
                session.interiorCenter,
                DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.interiorRadius),
                session.exteriorCenter,
                DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.exteriorBoundaryRadius),
                session.usesMalevolentShrineEntityFloorAnchor()
                );
        // For the owner, the relocated entity is looked up again in the exterior level by the
        // returned entity's id. It is then given the exterior centre and radii in place of the
        // interior values it carried.
        if (Objects.equals(livingEntity.m_20148_(), session.ownerId)) {
            Entity exteriorOwner = DomainPortalRuntime.findEntity(exteriorLevel, restored.m_20148_());
            if (exteriorOwner != null) {
                DomainEntityRelocationRuntime.applyDomainState(
                        exteriorOwner,
                        session.exteriorCenter,
                        session.exteriorPatternAnchor
                );
                DomainExpansionRadiusRuntime.setRuntimeRadii(
                        exteriorOwner,
                        session.baseExteriorBoundaryRadius,
                        session.exteriorBoundaryRadius
                );
            }
        }
    }

    /**
     * For an entity in the domain dimension, keeps its domain centre and radii pinned to its
     * session's interior values. An active domain owner without its own session gets a projected
     * one from the interior it stands in. Sessions that are not projected, or that are releasing,
     * are left alone.
     */
    public static void syncInteriorOverlayOwnerCenter(Entity entity) {
        if (entity != null && entity.m_9236_().m_46472_() == DomainPortalExecutionContext.DOMAIN_DIMENSION) {
            DomainExpansionSession interiorSession = DomainPortalExecutionContext.SESSIONS.get(entity.m_20148_());
            if (interiorSession == null && entity instanceof LivingEntity livingEntity) {
                if (!DomainOverlapSureHitService.isActiveDomainOwner(livingEntity)) {
                    return;
                }
                if (entity.m_9236_() instanceof ServerLevel domainLevel && entity.m_20194_() != null) {
                    DomainExpansionSession containingSession = DomainPortalRuntime.findContainingInteriorSession(entity);
                    if (containingSession != null) {
                        interiorSession = DomainSessionLifecycle.ensureProjectedInteriorSessionForActiveOwner(
                                entity.m_20194_(),
                                domainLevel,
                                livingEntity,
                                containingSession
                        );
                    }
                }
            }
            if (interiorSession == null || !interiorSession.projected || interiorSession.releasing) {
                return;
            }
            DomainEntityRelocationRuntime.applyDomainState(
                entity,
                interiorSession.interiorCenter,
                interiorSession.interiorPatternAnchor()
            );
            DomainExpansionRadiusRuntime.setRuntimeRadii(
                entity,
                interiorSession.baseExteriorBoundaryRadius,
                interiorSession.interiorRadius
            );
        }
    }

    /**
     * Returns the world and entity in which to continue a closed domain expansion. The contract
     * wraps the original pair unless a preparing session exists and projection succeeds. In that
     * case it wraps the domain level and the projected owner, and ACTIVE_SCENE_CONTINUATION is set
     * with the owner's id.
     */
    public static JjcDomainInteriorContinuationContract continueClosedInteriorDomainExpansionAfterBarrierCreate(
            LevelAccessor world,
            Entity entity
    ) {
        JjcDomainInteriorContinuationContract original = new JjcDomainInteriorContinuationContract(world, entity);
        if (!(world instanceof ServerLevel exteriorLevel) || !(entity instanceof LivingEntity owner)) {
            return original;
        }
        if (!DomainBarrierProjectionRuntime.isExteriorClosedInteriorContinuationCandidate(exteriorLevel, owner)) {
            return original;
        }
        MinecraftServer server = exteriorLevel.m_7654_();
        ServerLevel domainLevel = server.m_129880_(DomainPortalExecutionContext.DOMAIN_DIMENSION);
        if (domainLevel == null) {
            return original;
        }

        DomainExpansionSession session = DomainSessionLifecycle.ensurePreparingSession(server, exteriorLevel, owner);
        if (session == null) {
            return original;
        }
        LivingEntity projectedOwner = DomainSessionLifecycle.projectClosedInteriorSession(
                server,
                exteriorLevel,
                domainLevel,
                owner,
                session
        );
        // Projection is not possible yet, so the session is refreshed from the owner to stay
        // current and the caller continues in the exterior.
        if (projectedOwner == null) {
            session.updateExteriorState(owner);
            return original;
        }
        DomainPortalExecutionContext.ACTIVE_SCENE_CONTINUATION.set(new DomainPortalExecutionContext.SceneContinuation(session.ownerId));
        return new JjcDomainInteriorContinuationContract(domainLevel, projectedOwner);
    }

}
