/*
 * Moves entities between a session's exterior level and the domain level in both directions.
 * Entering entities are gathered around the exterior centre, and leaving entities are the ones
 * collected from the session's interior slots. Both lists go through transferRoots, which maps
 * each position with a transform, moves the entity through the coordinator's transport and reports
 * the moved entity back to the coordinator.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DomainSessionEntityTransferService {
    private DomainSessionEntityTransferService() {
    }

    static void transferReachedExteriorEntities(ServerLevel exteriorLevel, ServerLevel domainLevel,
                                                ScaledDomainSession session, double overshootDistance) {
        Vec3 center = session.transform.exteriorCenter();
        double radius = session.exteriorBoundaryRadius;
        // The box has side 2r around the centre; the filter trims it to the sphere of radius r,
        // then keeps entities whose offset along the sweep axis is at most overshootDistance. For
        // example, with r 20, axis +Z and overshoot 5, offset (0,0,3) is taken, (0,0,8) is not,
        // and (0,0,-15) is taken.
        List<Entity> candidates = exteriorLevel.m_6249_(
                (Entity) null,
                AABB.m_165882_(center, radius * 2.0, radius * 2.0, radius * 2.0),
                entity -> DomainEntityRelocationRuntime.isOverlayPlaceableEntity(entity)
                        && DomainCapturableEntityService.isCapturableByDomain(entity)
                        && entity.m_20182_().m_82546_(center).m_82556_() <= radius * radius
                        && entity.m_20182_().m_82546_(center).m_82526_(session.sweepAxis) <= overshootDistance
        );
        transferRoots(candidates, domainLevel, session, true);
    }

    static void restoreInteriorSlotEntities(ServerLevel exteriorLevel, ServerLevel domainLevel,
                                            ScaledDomainSession session) {
        List<Entity> candidates = DomainEntityRelocationRuntime.collectInteriorSlotEntities(domainLevel, session);
        transferRoots(candidates, exteriorLevel, session, false);
    }

    private static void transferRoots(List<Entity> entities, ServerLevel targetLevel,
                                      ScaledDomainSession session, boolean entering) {
        Set<UUID> included = new HashSet<>();
        // The UUID set is filled before the loop, so the check below sees every candidate
        // regardless of list order.
        entities.forEach(entity -> included.add(entity.m_20148_()));
        for (Entity entity : entities) {
            // An entity whose m_20202_ entity is also a candidate is not moved on its own here.
            if (entity.m_20202_() != null && included.contains(entity.m_20202_().m_20148_())) {
                continue;
            }
            // Leaving entities use a transform resolved from their persistent data, with the
            // session transform passed along, so each can go to its own exterior dimension.
            DomainSpaceTransform transferTransform = entering
                    ? session.transform
                    : ScaledDomainCoordinator.resolveExteriorTransferTransform(
                    entity.getPersistentData(),
                    session.transform
            );
            ServerLevel resolvedTargetLevel = targetLevel;
            ScaledDomainSession stateSession = session;
            if (!entering) {
                resolvedTargetLevel = targetLevel.m_7654_().m_129880_(transferTransform.exteriorDimension());
                if (resolvedTargetLevel == null) {
                    // An unloaded exterior dimension throws, which also leaves the rest of the
                    // list unmoved.
                    throw new IllegalStateException(
                            "Scaled domain exterior dimension is unavailable: "
                                    + transferTransform.exteriorDimension().m_135782_()
                    );
                }
                // Leaving entities report to the session resolveEntityReturnSession picks for
                // them; entering ones report to this session.
                stateSession = ScaledDomainLifecycle.resolveEntityReturnSession(
                        entity.m_20148_(),
                        session
                );
            }
            Vec3 target = entering
                    ? transferTransform.toInterior(entity.m_20182_())
                    : transferTransform.toExterior(entity.m_20182_());
            // The entity returned by the transport, not the original, is passed to
            // onLifecycleMoved.
            Entity moved = ScaledDomainCoordinator.transport().moveForLifecycle(entity, resolvedTargetLevel, target);
            ScaledDomainCoordinator.onLifecycleMoved(stateSession, moved);
        }
    }
}
