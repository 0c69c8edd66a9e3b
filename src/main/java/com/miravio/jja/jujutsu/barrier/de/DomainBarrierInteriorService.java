/*
 * Decides whether an attack from a caster with an active closed domain is cancelled: it is
 * cancelled unless the target's feet, middle or head, sampled at the center of its bounding box,
 * falls within the domain's outer boundary cells at the current radius.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DomainBarrierInteriorService {

    /**
     * Keeps feet and head samples just inside the box; for a box from y 64.0 to 65.8 the samples
     * are 64.05, 64.9 and 65.75.
     */
    private static final double SAMPLE_INSET = 0.05;

    private DomainBarrierInteriorService() {
    }

    /**
     * Returns false, allowing the attack, when either entity is null, they are in different
     * levels, the caster has no active closed domain, or the domain has no center.
     */
    public static boolean shouldCancelClosedDomainAttack(@Nullable Entity caster, @Nullable Entity target) {
        if (caster == null || target == null || caster.m_9236_() != target.m_9236_()
                || !DomainExpansionRadiusService.isClosedDomainActive(caster)) {
            return false;
        }

        Vec3 center = JjcDomainState.center(caster);
        if (center == null) {
            return false;
        }

        double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(
                caster,
                DomainExpansionConfiguredRadiusSync.getConfiguredRadius()
        );
        return !isBodyInsideBoundaryCells(center, target.m_20191_(), radius);
    }

    static boolean isBodyInsideBoundaryCells(Vec3 center, AABB box, double radius) {
        // Returning false here means a current radius of zero or below makes
        // shouldCancelClosedDomainAttack cancel every attack from an active domain.
        if (center == null || box == null || radius <= 0.0) {
            return false;
        }

        double x = (box.f_82288_ + box.f_82291_) * 0.5;
        double z = (box.f_82290_ + box.f_82293_) * 0.5;
        double feetY = box.f_82289_ + SAMPLE_INSET;
        double bodyY = (box.f_82289_ + box.f_82292_) * 0.5;
        double headY = box.f_82292_ - SAMPLE_INSET;

        return isBoundaryCell(center, x, feetY, z, radius)
                || isBoundaryCell(center, x, bodyY, z, radius)
                || isBoundaryCell(center, x, headY, z, radius);
    }

    static boolean isBoundaryCell(Vec3 center, double x, double y, double z, double radius) {
        return BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, new Vec3(x, y, z), radius);
    }

    /**
     * Block-position form of the same boundary test, for callers that work with blocks instead of
     * points.
     */
    static boolean isBoundaryCell(Vec3 center, BlockPos pos, double radius) {
        return BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, pos, radius);
    }
}
