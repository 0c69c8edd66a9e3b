/*
 * Turns a look direction into a horizontal unit axis for domain sweeps.
 */
package com.miravio.jja.jujutsu.barrier.de;

import net.minecraft.world.phys.Vec3;

final class DomainSweepGeometry {
    private static final double EPSILON = 1.0E-6D;

    private DomainSweepGeometry() {}

    static Vec3 horizontalAxis(Vec3 lookAngle) {
        Vec3 horizontal = lookAngle == null
                ? Vec3.f_82478_
                : new Vec3(lookAngle.f_82479_, 0.0D, lookAngle.f_82481_);
        // The vertical part is dropped. If the remaining m_82556_ is at most 1e-6 (for example
        // looking straight up, or a null input replaced by f_82478_), the axis falls back to +Z.
        return horizontal.m_82556_() <= EPSILON ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.m_82541_();
    }
}
