/*
 * Shared inside and outside tests against the domain's outer block-center boundary. A body counts
 * as fully inside only when all eight corners of its bounding box pass the boundary test.
 * isBodyOutside is the exact negation, so a body straddling the boundary, a null entity or a null
 * center all count as outside. distanceSqrToFarthestBodyPoint gives the squared distance from the
 * rounded center to the farthest box corner.
 */
package com.miravio.jja.feature.jja.domain.de;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 領域境界内部判定の共通ルール。
 */
final class DomainBoundaryContainmentRules {
    private DomainBoundaryContainmentRules() {
    }

    static boolean isBodyFullyInside(@Nullable Vec3 center, @Nullable Entity entity, double radius) {
        return entity != null && isBodyFullyInside(center, entity.m_20191_(), radius);
    }

    static boolean isBodyFullyInside(@Nullable Vec3 center, @Nullable AABB body, double radius) {
        // A radius of zero still runs the corner tests; only a negative radius is rejected.
        if (center == null || body == null || radius < 0.0D) {
            return false;
        }

        return isPointInside(center, body.f_82288_, body.f_82289_, body.f_82290_, radius)
                && isPointInside(center, body.f_82288_, body.f_82289_, body.f_82293_, radius)
                && isPointInside(center, body.f_82288_, body.f_82292_, body.f_82290_, radius)
                && isPointInside(center, body.f_82288_, body.f_82292_, body.f_82293_, radius)
                && isPointInside(center, body.f_82291_, body.f_82289_, body.f_82290_, radius)
                && isPointInside(center, body.f_82291_, body.f_82289_, body.f_82293_, radius)
                && isPointInside(center, body.f_82291_, body.f_82292_, body.f_82290_, radius)
                && isPointInside(center, body.f_82291_, body.f_82292_, body.f_82293_, radius);
    }

    static boolean isBodyOutside(@Nullable Vec3 center, @Nullable Entity entity, double radius) {
        return !isBodyFullyInside(center, entity, radius);
    }

    static double distanceSqrToFarthestBodyPoint(@Nullable Vec3 center, @Nullable AABB body) {
        if (center == null || body == null) {
            // Returning infinity for missing input makes any distance comparison treat the body as
            // infinitely far away.
            return Double.POSITIVE_INFINITY;
        }

        // Rounds the center to whole coordinates with Math.round, which rounds halves up. For
        // example, (10.5, 64.4, -3.5) becomes (11, 64, -3).
        double centerX = Math.round(center.f_82479_);
        double centerY = Math.round(center.f_82480_);
        double centerZ = Math.round(center.f_82481_);
        double dx = maxAbsDistance(centerX, body.f_82288_, body.f_82291_);
        double dy = maxAbsDistance(centerY, body.f_82289_, body.f_82292_);
        double dz = maxAbsDistance(centerZ, body.f_82290_, body.f_82293_);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Example: a box spanning x 9 to 10 with a center x of 11 gives max(2, 1) = 2.
     */
    private static double maxAbsDistance(double center, double min, double max) {
        return Math.max(Math.abs(min - center), Math.abs(max - center));
    }

    private static boolean isPointInside(Vec3 center, double x, double y, double z, double radius) {
        return DomainBarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, new Vec3(x, y, z), radius);
    }
}
