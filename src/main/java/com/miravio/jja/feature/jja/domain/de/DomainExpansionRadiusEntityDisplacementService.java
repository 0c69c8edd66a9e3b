/*
 * Pushes entities out past a domain's wall when its radius grows. One pass scans a box around the
 * center and keeps each entity that the growing wall has just swept over. A second pass moves each
 * kept entity to a point just beyond the new radius, on the line out from the center.
 * resolvePushedPosition finds that point from the entity's direction and from the part of its
 * bounding box that faces the center, so the whole box lands outside. Players are moved through
 * their network connection; other entities are moved directly and flagged for a motion update.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Displaces third-party entities when a live domain radius expands over them.
 * 領域半径が拡大して立っているエンティティを外側へ押し出す。
 */
final class DomainExpansionRadiusEntityDisplacementService {
    /**
     * Threshold for treating the direction as zero length, and the small gap added past the wall
     * so a pushed box does not sit exactly on the boundary.
     */
    private static final double EPSILON = 1.0E-6D;

    private DomainExpansionRadiusEntityDisplacementService() {
    }

    static void pushCapturableEntitiesOutsideExpandedWall(
            ServerLevel level,
            Vec3 center,
            double oldRadius,
            double newRadius,
            @Nullable UUID ownerId
    ) {
        // Only growth moves anything: a shrinking or unchanged radius, or a new radius of zero or
        // less, returns at once.
        if (level == null || center == null || newRadius <= oldRadius || newRadius <= 0.0D) {
            return;
        }

        List<Entity> candidates = new ArrayList<>();
        // The scan box reaches 3 units past the new radius on every axis, so it covers everything
        // the new wall can enclose with a margin; the radius tests below decide which entities
        // count.
        AABB scanBox = new AABB(center, center).m_82400_(newRadius + 3.0D);
        for (Entity entity : level.m_45933_(null, scanBox)) {
            if (entity == null || entity.m_213877_()) {
                continue;
            }
            // The domain's owner is never pushed by its own wall.
            if (ownerId != null && ownerId.equals(entity.m_20148_())) {
                continue;
            }
            if (DomainExpansionImmersivePortalsService.isDomainVisualEntity(entity)) {
                continue;
            }
            boolean capturableByDomain = DomainCapturableEntityService.isCapturableByDomain(entity);
            // Both tests use the same anchor point from resolveFeetAnchor, not the whole bounding
            // box.
            boolean insideOldRadius = DomainExpansionContainmentHelper.isWithinInteriorAnchor(
                    center,
                    DomainExpansionContainmentHelper.resolveFeetAnchor(entity),
                    oldRadius
            );
            boolean insideNewRadius = DomainExpansionContainmentHelper.isWithinInteriorAnchor(
                    center,
                    DomainExpansionContainmentHelper.resolveFeetAnchor(entity),
                    newRadius
            );
            // Candidates are collected first and moved only after the scan loop has finished.
            if (shouldPushExpandedWallEntity(capturableByDomain, insideOldRadius, insideNewRadius)) {
                candidates.add(entity);
            }
        }

        for (Entity entity : candidates) {
            pushEntityToExpandedWall(center, newRadius, entity);
        }
    }

    static boolean shouldPushExpandedWallEntity(
            boolean capturableByDomain,
            boolean insideOldRadius,
            boolean insideNewRadius
    ) {
        // True only for a capturable entity that tested outside the old radius and inside the new
        // one; entities already inside stay put. Example: old 10, new 15, an entity that fails the
        // 10 test but passes the 15 test is pushed.
        return capturableByDomain
                && !insideOldRadius
                && insideNewRadius;
    }

    static Vec3 resolvePushedPosition(Vec3 center, Vec3 entityPosition, double newRadius) {
        // Treats the entity as a point: a zero-size box gives no support distance, so the result
        // lies EPSILON past the wall.
        return resolvePushedPosition(
                center,
                entityPosition,
                new AABB(entityPosition, entityPosition),
                newRadius
        );
    }

    static Vec3 resolvePushedPosition(
            Vec3 center,
            Vec3 entityPosition,
            AABB entityBox,
            double newRadius
    ) {
        // Direction comes from the exact center; an entity standing on the center gets +X so that
        // the push still has a way to go.
        Vec3 direction = entityPosition.m_82546_(center);
        if (direction.m_82556_() <= EPSILON) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            direction = direction.m_82541_();
        }

        // The target is measured from the rounded block corner of the center, not from the exact
        // center. Example: direction (1,0,0), radius 15, box half-width 0.3 gives a point 15 + 0.3
        // + EPSILON along +X from that corner.
        Vec3 latticeCenter = Vec3.m_82528_(DomainExpansionCoordinateMapping.roundedCenterPos(center));
        return latticeCenter.m_82549_(direction.m_82490_(
                resolveOuterWallTouchRadius(newRadius)
                        + supportRadius(entityPosition, entityBox, direction)
        ));
    }

    private static double resolveOuterWallTouchRadius(double radius) {
        return Math.max(0.0D, radius);
    }

    /**
     * Distance from the entity's position to the box face that points back toward the center,
     * weighted by each direction component, so adding it to the radius puts that near face outside
     * the wall. Example: along (1,0,0) a box 0.3 wide each side gives 0.3; straight down, a box
     * 1.8 tall above its feet gives 1.8. Negative extents count as zero.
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
        Vec3 targetPosition = resolvePushedPosition(
                center,
                entity.m_20182_(),
                entity.m_20191_(),
                newRadius
        );
        // Velocity is cleared so the entity arrives at rest.
        entity.m_20256_(Vec3.f_82478_);
        // Players are teleported through their connection with their current rotation and return
        // early; every other entity takes the direct move below.
        if (entity instanceof ServerPlayer player) {
            player.f_8906_.m_9774_(
                    targetPosition.f_82479_,
                    targetPosition.f_82480_,
                    targetPosition.f_82481_,
                    player.m_146908_(),
                    player.m_146909_()
            );
            return;
        }
        entity.m_7678_(
                targetPosition.f_82479_,
                targetPosition.f_82480_,
                targetPosition.f_82481_,
                entity.m_146908_(),
                entity.m_146909_()
        );
        // Flags the entity so the server resends its motion.
        entity.f_19864_ = true;
    }
}
