/*
 * Provides the unit-quaternion math the drop physics uses to orient a falling part, with
 * components x, y, z as the vector part and w as the scalar. Nearly every constructor path ends in
 * normalized(), so rotations stay unit length. Degenerate input such as a zero axis, non-finite
 * values or null returns IDENTITY instead of failing. yawDegrees seeds the launch orientation,
 * axisAngle and multiply advance it, fromTo aligns a face with gravity, rotate and inverseRotate
 * move vectors between local and world frames, and interpolate blends two states for rendering
 * between updates.
 */
package com.miravio.jja.jujutsu.body;

import net.minecraft.world.phys.Vec3;

/**
 * A small immutable quaternion used by the body-part drop physics.
 */
public record BodyPartDropRotation(double x, double y, double z, double w) {

    private static final double EPSILON = 1.0E-12D;
    static final BodyPartDropRotation IDENTITY = new BodyPartDropRotation(0.0D, 0.0D, 0.0D, 1.0D);

    BodyPartDropRotation normalized() {
        double length = Math.sqrt(x * x + y * y + z * z + w * w);
        // Zero-length or overflowing quaternions collapse to the identity rather than dividing by
        // zero.
        if (!Double.isFinite(length) || length <= EPSILON) {
            return IDENTITY;
        }
        return new BodyPartDropRotation(x / length, y / length, z / length, w / length);
    }

    /**
     * Hamilton product this * other; applied to a vector it rotates by other first, then by this.
     * A null other returns this without renormalizing.
     */
    BodyPartDropRotation multiply(BodyPartDropRotation other) {
        if (other == null) {
            return this;
        }
        return new BodyPartDropRotation(
                w * other.x + x * other.w + y * other.z - z * other.y,
                w * other.y - x * other.z + y * other.w + z * other.x,
                w * other.z + x * other.y - y * other.x + z * other.w,
                w * other.w - x * other.x - y * other.y - z * other.z).normalized();
    }

    BodyPartDropRotation conjugate() {
        return new BodyPartDropRotation(-x, -y, -z, w);
    }

    Vec3 rotate(Vec3 vector) {
        if (vector == null) {
            return Vec3.f_82478_;
        }
        BodyPartDropRotation q = normalized();
        Vec3 qv = new Vec3(q.x, q.y, q.z);
        // Expanded form of rotating a vector by a unit quaternion, avoiding building the full
        // sandwich product; normalizing first keeps a slightly drifted quaternion from also
        // scaling the vector.
        return qv.m_82490_(2.0D * qv.m_82526_(vector))
                .m_82549_(vector.m_82490_(q.w * q.w - qv.m_82526_(qv)))
                .m_82549_(qv.m_82537_(vector).m_82490_(2.0D * q.w));
    }

    Vec3 inverseRotate(Vec3 vector) {
        // For a unit quaternion the conjugate is the inverse rotation.
        return conjugate().normalized().rotate(vector);
    }

    static BodyPartDropRotation axisAngle(Vec3 axis, double radians) {
        if (axis == null || !Double.isFinite(radians) || axis.m_82556_() <= EPSILON) {
            return IDENTITY;
        }
        Vec3 normalizedAxis = axis.m_82541_();
        // Quaternions encode half the angle: a quarter turn about up gives (0, 0.7071, 0, 0.7071).
        double half = radians * 0.5D;
        double sin = Math.sin(half);
        return new BodyPartDropRotation(
                normalizedAxis.f_82479_ * sin,
                normalizedAxis.f_82480_ * sin,
                normalizedAxis.f_82481_ * sin,
                Math.cos(half)).normalized();
    }

    static BodyPartDropRotation yawDegrees(float yaw) {
        // Yaw is negated, so a yaw of 90 becomes a -90 degree turn about +y.
        return axisAngle(new Vec3(0.0D, 1.0D, 0.0D), Math.toRadians(-yaw));
    }

    static BodyPartDropRotation fromTo(Vec3 from, Vec3 to) {
        if (from == null || to == null || from.m_82556_() <= EPSILON || to.m_82556_() <= EPSILON) {
            return IDENTITY;
        }
        Vec3 a = from.m_82541_();
        Vec3 b = to.m_82541_();
        double dot = Math.max(-1.0D, Math.min(1.0D, a.m_82526_(b)));
        // Parallel vectors need no rotation; the tolerance avoids a near-zero cross product.
        if (dot >= 1.0D - 1.0E-9D) {
            return IDENTITY;
        }
        if (dot <= -1.0D + 1.0E-9D) {
            // For opposite vectors any perpendicular axis gives a valid half turn; the x reference
            // is swapped for y when a lies near the x axis, so the cross product stays well away
            // from zero.
            Vec3 perpendicular = Math.abs(a.f_82479_) < 0.9D
                    ? a.m_82537_(new Vec3(1.0D, 0.0D, 0.0D))
                    : a.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
            return axisAngle(perpendicular, Math.PI);
        }
        Vec3 cross = a.m_82537_(b);
        // Pairing the cross product with 1 + dot and normalizing yields the half-angle quaternion
        // without trigonometry.
        return new BodyPartDropRotation(cross.f_82479_, cross.f_82480_, cross.f_82481_, 1.0D + dot).normalized();
    }

    /** Shortest-path spherical interpolation. */
    static BodyPartDropRotation interpolate(BodyPartDropRotation from, BodyPartDropRotation to, float partialTick) {
        BodyPartDropRotation a = from == null ? IDENTITY : from.normalized();
        BodyPartDropRotation b = to == null ? IDENTITY : to.normalized();
        double t = Math.max(0.0D, Math.min(1.0D, partialTick));
        double dot = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
        // q and -q are the same rotation; flipping b makes the blend take the shorter arc.
        if (dot < 0.0D) {
            b = new BodyPartDropRotation(-b.x, -b.y, -b.z, -b.w);
            dot = -dot;
        }
        // When the rotations are nearly equal, sinTheta approaches zero, so a normalized linear
        // blend replaces the division.
        if (dot > 0.9995D) {
            return new BodyPartDropRotation(
                    a.x + (b.x - a.x) * t,
                    a.y + (b.y - a.y) * t,
                    a.z + (b.z - a.z) * t,
                    a.w + (b.w - a.w) * t).normalized();
        }
        double theta = Math.acos(Math.max(-1.0D, Math.min(1.0D, dot)));
        double sinTheta = Math.sin(theta);
        double first = Math.sin((1.0D - t) * theta) / sinTheta;
        double second = Math.sin(t * theta) / sinTheta;
        return new BodyPartDropRotation(
                a.x * first + b.x * second,
                a.y * first + b.y * second,
                a.z * first + b.z * second,
                a.w * first + b.w * second).normalized();
    }
}
