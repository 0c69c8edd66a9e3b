/*
 * Decides whether an attack by an entity with an active closed domain should be cancelled because
 * the target's body lies outside the domain boundary. The attacker's domain center and current
 * radius come from the runtime helpers, and the target's bounding box is reduced to three sample
 * points on its vertical center line. If any one of those points is within the outer block-center
 * boundary, the body counts as inside and the attack goes ahead.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * 領域定着後の「境界ブロック内部には侵入しない」安全ガード。
 */
public final class DomainBarrierInteriorService {
    /**
     * Pulls the feet and head samples this far inside the box, so a box whose bottom or top lies
     * exactly on a block face is still sampled in the cell the body occupies.
     */
    private static final double SAMPLE_INSET = 0.05D;

    private DomainBarrierInteriorService() {
    }

    /**
     * Returns false, meaning the attack is not cancelled, for null entities, entities in different
     * levels, an attacker without a closed domain, or a missing center.
     */
    public static boolean shouldCancelClosedDomainAttack(@Nullable Entity attacker, @Nullable Entity target) {
        if (attacker == null || target == null || attacker.m_9236_() != target.m_9236_()) {
            return false;
        }
        if (!DomainExpansionHookSupport.isClosedDomainActive(attacker)) {
            return false;
        }

        Vec3 center = JjaJujutsucraftRuntimeApi.jjaGetDomainCenter(attacker);
        if (center == null) {
            return false;
        }

        double radius = DomainExpansionRadiusRuntime.resolveCurrentRadius(
                attacker,
                DomainExpansionConfiguredRadiusSync.getConfiguredRadius());
        return !isBodyInsideBoundaryCells(center, target.m_20191_(), radius);
    }

    /**
     * For a box from y=64.0 to y=65.8, the samples sit at 64.05 (feet), 64.9 (chest) and 65.75
     * (head), all at the horizontal center of the box.
     */
    static boolean isBodyInsideBoundaryCells(Vec3 center, AABB box, double radius) {
        if (center == null || box == null || radius <= 0.0D) {
            return false;
        }
        double sampleX = (box.f_82288_ + box.f_82291_) * 0.5D;
        double sampleZ = (box.f_82290_ + box.f_82293_) * 0.5D;
        double feetY = box.f_82289_ + SAMPLE_INSET;
        double chestY = (box.f_82289_ + box.f_82292_) * 0.5D;
        double headY = box.f_82292_ - SAMPLE_INSET;
        return isBoundaryCell(center, sampleX, feetY, sampleZ, radius)
                || isBoundaryCell(center, sampleX, chestY, sampleZ, radius)
                || isBoundaryCell(center, sampleX, headY, sampleZ, radius);
    }

    /**
     * Both overloads hand off to the lattice geometry, one for an exact point and one for a block
     * position.
     */
    static boolean isBoundaryCell(Vec3 center, double x, double y, double z, double radius) {
        return DomainBarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, new Vec3(x, y, z), radius);
    }

    static boolean isBoundaryCell(Vec3 center, BlockPos pos, double radius) {
        return DomainBarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, pos, radius);
    }
}
