/*
 * Pushes capturable entities out past the domain wall when its radius grows, so nothing the new
 * radius would newly contain is left inside it. pushCapturableEntitiesOutsideExpandedWall scans a
 * box around the center and filters the entities it returns. An entity is kept only if its feet
 * anchor was outside the old radius but is inside the new one. Each kept entity is then moved by
 * pushEntityToExpandedWall. That method takes its target from resolvePushedPosition, which places
 * the entity just beyond the new radius along the ray from the center, using supportRadius.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DomainExpansionRadiusEntityDisplacementService {
    /**
     * Guards the zero-length direction check and is added to every support distance, so pushed
     * entities end slightly past the wall rather than exactly on it.
     */
    private static final double EPSILON = 1.0e-6D;

    private DomainExpansionRadiusEntityDisplacementService() {
    }

    static void pushCapturableEntitiesOutsideExpandedWall(
            ServerLevel level,
            Vec3 center,
            double oldRadius,
            double newRadius,
            @Nullable UUID ownerId) {
        // Only a growing, positive radius can sweep over outside entities; shrinking, unchanged or
        // non-positive radii and missing level or center do nothing.
        if (level == null || center == null || newRadius <= oldRadius || newRadius <= 0.0D) {
            return;
        }

        List<Entity> candidates = new ArrayList<>();
        // The scan box is sized from newRadius plus a margin of 3, so it reaches a little beyond
        // the new wall; the radius tests below do the exact filtering.
        AABB scanBox = new AABB(center, center).m_82400_(newRadius + 3.0D);

        for (Entity entity : level.m_45933_(null, scanBox)) {
            // Skips removed entities, the owner (only when ownerId is non-null), domain visual
            // entities and anything the domain cannot capture.
            if (entity == null
                    || entity.m_213877_()
                    || ownerId != null && ownerId.equals(entity.m_20148_())
                    || DomainEntityRelocationRuntime.isDomainVisualEntity(entity)
                    || !DomainCapturableEntityService.isCapturableByDomain(entity)) {
                continue;
            }

            boolean insideOld = DomainExpansionContainmentHelper.isWithinInteriorAnchor(
                    center,
                    DomainExpansionContainmentHelper.resolveFeetAnchor(entity),
                    oldRadius
            );
            boolean insideNew = DomainExpansionContainmentHelper.isWithinInteriorAnchor(
                    center,
                    DomainExpansionContainmentHelper.resolveFeetAnchor(entity),
                    newRadius
            );

            // Capturability was already checked in the filter above, so true is passed here.
            if (shouldPushExpandedWallEntity(true, insideOld, insideNew)) {
                candidates.add(entity);
            }
        }

        // Moves happen only after the scan loop, so every inside/outside test uses positions from
        // before any entity was moved.
        for (Entity entity : candidates) {
            pushEntityToExpandedWall(center, newRadius, entity);
        }
    }

    /**
     * True only for a capturable entity that was outside the old radius and is inside the new one;
     * entities already inside stay where they are.
     */
    static boolean shouldPushExpandedWallEntity(
            boolean capturableByDomain,
            boolean insideOldRadius,
            boolean insideNewRadius) {
        return capturableByDomain && !insideOldRadius && insideNewRadius;
    }

    /**
     * Uses a zero-size box at the position, so supportRadius adds only EPSILON and the result sits
     * on the wall radius itself.
     */
    static Vec3 resolvePushedPosition(
            Vec3 center,
            Vec3 entityPosition,
            double newRadius) {
        return resolvePushedPosition(center, entityPosition, new AABB(entityPosition, entityPosition), newRadius);
    }

    static Vec3 resolvePushedPosition(
            Vec3 center,
            Vec3 entityPosition,
            AABB entityBox,
            double newRadius) {
        // If the entity sits on the center, the push direction falls back to +X so the target
        // stays defined.
        Vec3 direction = entityPosition.m_82546_(center);
        if (direction.m_82556_() <= EPSILON) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            direction = direction.m_82541_();
        }

        // The target is measured from the rounded center position, not the raw center. Example:
        // direction (1,0,0), newRadius 10, support 0.3 gives an offset of 10.300001 along X.
        Vec3 latticeCenter = Vec3.m_82528_(DomainExpansionCoordinateMapping.roundedCenterPos(center));
        return latticeCenter.m_82549_(
                direction.m_82490_(
                        resolveOuterWallTouchRadius(newRadius)
                                + supportRadius(entityPosition, entityBox, direction)
                )
        );
    }

    private static double resolveOuterWallTouchRadius(double radius) {
        return Math.max(0.0D, radius);
    }

    /**
     * For each axis, the sign of the direction picks which side of the box is measured from the
     * position. Each value is clamped at zero and weighted by the absolute direction component,
     * then all three are summed. Example: direction (1,0,0), a box side 0.3 from the position
     * gives 0.3 + EPSILON.
     */
    private static double supportRadius(Vec3 entityPosition, AABB entityBox, Vec3 direction) {
        double xSupport = direction.f_82479_ >= 0.0D
                ? entityPosition.f_82479_ - entityBox.f_82288_
                : entityBox.f_82291_ - entityPosition.f_82479_;
        double ySupport = direction.f_82480_ >= 0.0D
                ? entityPosition.f_82480_ - entityBox.f_82289_
                : entityBox.f_82292_ - entityPosition.f_82480_;
        double zSupport = direction.f_82481_ >= 0.0D
                ? entityPosition.f_82481_ - entityBox.f_82290_
                : entityBox.f_82293_ - entityPosition.f_82481_;

        return Math.abs(direction.f_82479_) * Math.max(0.0D, xSupport)
                + Math.abs(direction.f_82480_) * Math.max(0.0D, ySupport)
                + Math.abs(direction.f_82481_) * Math.max(0.0D, zSupport)
                + EPSILON;
    }

    private static void pushEntityToExpandedWall(Vec3 center, double newRadius, Entity entity) {
        Vec3 targetPosition = resolvePushedPosition(center, entity.m_20182_(), entity.m_20191_(), newRadius);
        entity.m_20256_(Vec3.f_82478_);
        // Players are moved through their own call with their current rotation values; other
        // entities are repositioned directly and then flagged.
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(
                    targetPosition.f_82479_,
                    targetPosition.f_82480_,
                    targetPosition.f_82481_,
                    player.m_146908_(),
                    player.m_146909_()
            );
        } else {
            entity.m_7678_(
                    targetPosition.f_82479_,
                    targetPosition.f_82480_,
                    targetPosition.f_82481_,
                    entity.m_146908_(),
                    entity.m_146909_()
            );
            entity.f_19864_ = true;
        }
    }
}
