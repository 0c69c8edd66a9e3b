/*
 * Holds the mutable state of one domain expansion: owner, exterior center and pattern anchor,
 * radii, domain id, style flags, and boundary hole and portal bookkeeping. The exterior values can
 * be refreshed in two ways. updateExteriorState reads them from the owner.
 * updateExteriorStateFromInterior reads them from the interior owner and maps the pattern anchor
 * across. Both end in updateBarrierBuildComplete. interiorPatternAnchor maps the exterior anchor
 * into the interior by keeping its offset from the center.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

final class DomainExpansionSession {
    /**
     * Shared across all sessions and incremented once per construction, so each sessionId is one
     * greater than the previous session's.
     */
    private static long nextSequence;

    final UUID ownerId;
    final long sequenceId;
    final ResourceKey<Level> exteriorDimension;
    Vec3 exteriorCenter;
    Vec3 exteriorPatternAnchor;
    final Vec3 interiorCenter;
    /**
     * Base radius, separate from exteriorBoundaryRadius; interiorRadius is copied from it, not
     * from the current radius.
     */
    double baseExteriorBoundaryRadius;
    double exteriorBoundaryRadius;
    double interiorRadius;
    double domainId;
    boolean malevolentShrineDomain;
    boolean barrierlessDomainDomain;
    /**
     * Holes, portal lists and expired portal keys start empty and are filled by other code working
     * on this session.
     */
    final Set<BlockPos> domainBoundaryHoles = new HashSet<>();
    final Map<DomainBoundaryFaceKey, List<Object>> scaledDomainBoundaryPortals = new HashMap<>();
    final Set<DomainBoundaryFaceKey> expiredScaledDomainBoundaryPortalKeys = new HashSet<>();
    boolean projected;
    boolean barrierBuildComplete;
    boolean completedBarrierShellSynchronized;
    boolean scaledDomainBoundaryPortalSyncPending;
    boolean releasing;

    DomainExpansionSession(
            UUID ownerId,
            ResourceKey<Level> exteriorDimension,
            Vec3 exteriorCenter,
            Vec3 exteriorPatternAnchor,
            double baseExteriorBoundaryRadius,
            Vec3 interiorCenter,
            double radius,
            double domainId,
            boolean malevolentShrineDomain,
            boolean barrierlessDomainDomain
    ) {
        this.ownerId = ownerId;
        this.sequenceId = nextSequence++;
        this.exteriorDimension = exteriorDimension;
        this.exteriorCenter = exteriorCenter;
        this.exteriorPatternAnchor = exteriorPatternAnchor;
        this.interiorCenter = interiorCenter;
        this.baseExteriorBoundaryRadius = baseExteriorBoundaryRadius;
        this.exteriorBoundaryRadius = radius;
        // interiorRadius takes the base radius while exteriorBoundaryRadius takes the radius
        // argument, so the two can differ from the start.
        this.interiorRadius = baseExteriorBoundaryRadius;
        this.domainId = domainId;
        this.malevolentShrineDomain = malevolentShrineDomain;
        this.barrierlessDomainDomain = barrierlessDomainDomain;
    }

    void updateExteriorState(Entity owner) {
        // The previous exterior center is passed as a fallback for resolving the new one.
        this.exteriorCenter = DomainEntityRelocationRuntime.resolveDomainCenter(owner, this.exteriorCenter);
        this.exteriorPatternAnchor = DomainEntityRelocationRuntime.resolveDomainPatternAnchor(
                owner,
                owner.m_20182_()
        );
        this.baseExteriorBoundaryRadius = DomainEntityRelocationRuntime.resolveDomainBaseRadius(owner);
        this.exteriorBoundaryRadius = DomainEntityRelocationRuntime.resolveDomainRadius(owner);
        // Keeps interiorRadius tied to the base radius after each refresh from the owner.
        this.interiorRadius = this.baseExteriorBoundaryRadius;
        this.domainId = DomainEntityRelocationRuntime.resolveDomainId(owner);
        this.malevolentShrineDomain = DomainEntityRelocationRuntime.isMalevolentShrineDomain(owner);
        this.barrierlessDomainDomain = owner instanceof LivingEntity livingEntity
                && DomainEntityRelocationRuntime.isBarrierlessEffect(livingEntity);
        updateBarrierBuildComplete(owner, this.exteriorBoundaryRadius);
    }

    void updateExteriorStateFromInterior(Entity interiorOwner) {
        this.domainId = DomainEntityRelocationRuntime.resolveDomainId(interiorOwner);
        // Once set, the shrine flag stays true here; the interior owner can only turn it on.
        this.malevolentShrineDomain = this.malevolentShrineDomain
                || DomainEntityRelocationRuntime.isMalevolentShrineDomain(interiorOwner);
        // Unlike the shrine flag, barrierless is recomputed and becomes false for a non-living
        // owner.
        this.barrierlessDomainDomain = interiorOwner instanceof LivingEntity livingEntity
                && DomainEntityRelocationRuntime.isBarrierlessEffect(livingEntity);
        // interiorPatternAnchor() is passed as the fallback and reads the old
        // exteriorPatternAnchor, so it must run before the field is reassigned. The resolved
        // interior anchor is mapped from interiorCenter back to exteriorCenter.
        this.exteriorPatternAnchor = DomainPortalRuntime.mapRelativePosition(
                DomainEntityRelocationRuntime.resolveDomainPatternAnchor(interiorOwner, interiorPatternAnchor()),
                this.interiorCenter,
                this.exteriorCenter
        );
        // The current radii are passed as fallbacks. interiorRadius is not updated on this path.
        this.exteriorBoundaryRadius = DomainBarrierProjectionRuntime.resolveExteriorBoundaryRadius(
                interiorOwner,
                this.exteriorBoundaryRadius
        );
        this.baseExteriorBoundaryRadius = DomainBarrierProjectionRuntime.resolveBaseExteriorBoundaryRadius(
                interiorOwner,
                this.baseExteriorBoundaryRadius
        );
        updateBarrierBuildComplete(interiorOwner, this.exteriorBoundaryRadius);
    }

    boolean usesMalevolentShrineEntityFloorAnchor() {
        return this.malevolentShrineDomain;
    }

    boolean usesExteriorSceneVisuals() {
        // Rounds first, so an id of 26.6 or 27.4 counts as 27.
        return Math.round(this.domainId) == 27L;
    }

    Vec3 interiorPatternAnchor() {
        return DomainPortalRuntime.mapRelativePosition(
                this.exteriorPatternAnchor,
                this.exteriorCenter,
                this.interiorCenter
        );
    }

    /**
     * Latches: once true it is never recomputed, so a later check cannot turn it back to false.
     */
    void updateBarrierBuildComplete(Entity owner, double currentRadius) {
        if (!this.barrierBuildComplete) {
            this.barrierBuildComplete = DomainExpansionRadiusService.isClosedDomainActive(owner)
                    || DomainBarrierBuildService.isClosedBarrierBuildComplete(owner, currentRadius);
        }
    }
}
