/*
 * Moves a session's entities between an exterior level and the domain level.
 * placeEntitiesIntoInterior gathers overlay-placeable entities around the exterior center and
 * relocates each one relative to the interior center. restoreInteriorSlotEntities sends every
 * entity of an interior slot back to the exterior. Both capture target memories before moving
 * anything and reapply them in the destination level afterwards.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

final class DomainSessionEntityPlacementService {
    private DomainSessionEntityPlacementService() {
    }

    /**
     * The inner placement radius of the exterior boundary serves both as the collection radius and
     * as the source reference. Positions are therefore scaled from that radius to the inner radius
     * of the interior.
     */
    static void placeEntitiesIntoInterior(ServerLevel exteriorLevel, ServerLevel domainLevel, DomainExpansionSession session) {
        placeNearbyEntities(
                exteriorLevel,
                domainLevel,
                session.exteriorCenter,
                session.interiorCenter,
                DomainSessionPlacementRadii.resolveInnerPlacementRadius(session.exteriorBoundaryRadius),
                DomainSessionPlacementRadii.resolveInnerPlacementRadius(session.exteriorBoundaryRadius),
                DomainSessionPlacementRadii.resolveInnerPlacementRadius(session.interiorRadius),
                session.ownerId,
                session.usesMalevolentShrineEntityFloorAnchor()
        );
    }

    /**
     * Relocates the collected entities from sourceCenter to targetCenter, scaling by the two
     * reference radii. The owner is held back and moved only after all the others.
     */
    private static void placeNearbyEntities(
            ServerLevel sourceLevel,
            ServerLevel targetLevel,
            Vec3 sourceCenter,
            Vec3 targetCenter,
            double placementRadius,
            double sourceReferenceRadius,
            double targetReferenceRadius,
            UUID ownerId,
            boolean exteriorFloorAnchored
    ) {
        List<Entity> entities = DomainEntityRelocationRuntime.collectOverlayPlaceableEntities(sourceLevel, sourceCenter, placementRadius);
        // Captured before any move, so targets can be re-linked once everything is in the target
        // level.
        List<DomainPortalExecutionContext.TargetMemory> targetMemories = DomainEntityRelocationRuntime.captureTargetMemories(entities);
        Entity owner = null;
        for (Entity entity : entities) {
            // Entity ids are compared null-tolerantly against ownerId; a match is skipped here and
            // relocated after the loop.
            if (Objects.equals(entity.m_20148_(), ownerId)) {
                owner = entity;
                continue;
            }
            DomainEntityRelocationRuntime.relocateRelativeToCenter(
                    entity,
                    targetLevel,
                    sourceCenter,
                    sourceReferenceRadius,
                    targetCenter,
                    targetReferenceRadius,
                    DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(exteriorFloorAnchored, entity)
            );
        }
        if (owner != null) {
            DomainEntityRelocationRuntime.relocateRelativeToCenter(
                    owner,
                    targetLevel,
                    sourceCenter,
                    sourceReferenceRadius,
                    targetCenter,
                    targetReferenceRadius,
                    DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(exteriorFloorAnchored, owner)
            );
        }
        // Runs even when nothing was collected, unlike restoreEscapedInteriorEntities, which
        // restores only after a move.
        DomainEntityRelocationRuntime.restoreTargetMemories(targetLevel, targetMemories);
    }

    /**
     * Moves every slot entity regardless of radius or technique state, using the outer placement
     * radii on both sides, and always restores memories.
     */
    static void restoreInteriorSlotEntities(ServerLevel exteriorLevel, ServerLevel domainLevel, DomainExpansionSession session) {
        List<Entity> entities = DomainEntityRelocationRuntime.collectInteriorSlotEntities(domainLevel, session);
        List<DomainPortalExecutionContext.TargetMemory> targetMemories = DomainEntityRelocationRuntime.captureTargetMemories(entities);
        for (Entity entity : entities) {
            DomainEntityRelocationRuntime.relocateRelativeToCenter(
                    entity,
                    exteriorLevel,
                    session.interiorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.interiorRadius),
                    session.exteriorCenter,
                    DomainSessionPlacementRadii.resolveOuterPlacementRadius(session.exteriorBoundaryRadius),
                    DomainEntityRelocationRuntime.useExteriorFloorAnchorForEntity(session.usesMalevolentShrineEntityFloorAnchor(), entity)
            );
        }
        DomainEntityRelocationRuntime.restoreTargetMemories(exteriorLevel, targetMemories);
    }
}
