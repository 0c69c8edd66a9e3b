package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainState;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Inside-the-domain tests, all taken at an entity's feet: the feet anchor sits just above the
 * bottom of the bounding box so that standing on the floor counts as the floor's block row.
 */
final class DomainExpansionContainmentHelper {
    private static final double FEET_OFFSET = 0.1D;

    private DomainExpansionContainmentHelper() {
    }

    @Nullable
    static Vec3 resolveFeetAnchor(@Nullable Entity entity) {
        if (entity == null) {
            return null;
        }
        Vec3 position = entity.m_20182_();
        return new Vec3(position.f_82479_, entity.m_20191_().f_82289_ + FEET_OFFSET, position.f_82481_);
    }

    /**
     * A target is inside when its feet lie in the owner's barrier lattice. An owner without a
     * domain center contains nothing.
     */
    static boolean isWithinOwnerInterior(@Nullable Entity owner, @Nullable Entity target, double radius) {
        Vec3 center = JjcDomainState.center(owner);
        return center != null && isWithinSourceRadius(center, target, radius);
    }

    /**
     * Squared distance from the owner's domain center to the target's feet, or positive infinity
     * when either is unknown.
     */
    static double distanceToOwnerCenterSqr(@Nullable Entity owner, @Nullable Entity target) {
        Vec3 center = JjcDomainState.center(owner);
        Vec3 feet = resolveFeetAnchor(target);
        return center == null || feet == null ? Double.POSITIVE_INFINITY : feet.m_82557_(center);
    }

    static boolean isWithinSourceRadius(@Nullable Vec3 center, @Nullable Entity target, double radius) {
        return isWithinInteriorAnchor(center, resolveFeetAnchor(target), radius);
    }

    /**
     * Lattice test: the anchor's block must lie strictly within the radius of the center block.
     */
    static boolean isWithinInteriorAnchor(@Nullable Vec3 center, @Nullable Vec3 anchor, double radius) {
        return center != null && anchor != null && BarrierLatticeGeometry.isWithinBarrierLattice(center, anchor, radius);
    }

    /**
     * Plain spherical test on exact positions, boundary included.
     */
    static boolean isWithinRadius(@Nullable Vec3 center, @Nullable Vec3 point, double radius) {
        return center != null && point != null && radius >= 0.0D && point.m_82557_(center) <= radius * radius;
    }
}
