/*
 * Decides whether an entity's bounding box lies inside a domain sphere by requiring every corner
 * of the box to pass BarrierLatticeGeometry's outer block-center boundary test. It also measures
 * the squared distance from a rounded center to the box's farthest corner. A null center or body
 * counts as not inside, and as infinitely far.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class DomainBoundaryContainmentRules {
	private DomainBoundaryContainmentRules() {
	}

	static boolean isBodyFullyInside(@Nullable Vec3 center, @Nullable Entity entity, double radius) {
		return entity != null && isBodyFullyInside(center, entity.m_20191_(), radius);
	}

	/**
	 * A negative radius is rejected outright. The eight point checks below cover every combination
	 * of the box's low and high bound on each axis. They stop at the first corner that fails.
	 */
	static boolean isBodyFullyInside(@Nullable Vec3 center, @Nullable AABB body, double radius) {
		if (center == null || body == null || radius < 0.0D) {
			return false;

		}
		return isPointInside(center, body.f_82288_, body.f_82289_, body.f_82290_, radius) && isPointInside(center, body.f_82288_, body.f_82289_, body.f_82293_, radius)
				&& isPointInside(center, body.f_82288_, body.f_82292_, body.f_82290_, radius) && isPointInside(center, body.f_82288_, body.f_82292_, body.f_82293_, radius)
				&& isPointInside(center, body.f_82291_, body.f_82289_, body.f_82290_, radius)
				&& isPointInside(center, body.f_82291_, body.f_82289_, body.f_82293_, radius)
				&& isPointInside(center, body.f_82291_, body.f_82292_, body.f_82290_, radius)
				&& isPointInside(center, body.f_82291_, body.f_82292_, body.f_82293_, radius);
	}

	/**
	 * This is the plain negation of the inside test, so a null entity or center counts as outside.
	 */
	static boolean isBodyOutside(@Nullable Vec3 center, @Nullable Entity entity, double radius) {
		return !isBodyFullyInside(center, entity, radius);
	}

	/**
	 * The center is rounded per axis before measuring, and each axis uses whichever box face is
	 * farther away. For example, center x 0.4 rounds to 0, and a box spanning x from −1 to 3 gives
	 * dx 3.
	 */
	static double distanceSqrToFarthestBodyPoint(@Nullable Vec3 center, @Nullable AABB body) {
		if (center == null || body == null) {
			return Double.POSITIVE_INFINITY;
		}
		double centerX = Math.round(center.f_82479_);
		double centerY = Math.round(center.f_82480_);
		double centerZ = Math.round(center.f_82481_);
		double dx = maxAbsDistance(centerX, body.f_82288_, body.f_82291_);
		double dy = maxAbsDistance(centerY, body.f_82289_, body.f_82292_);
		double dz = maxAbsDistance(centerZ, body.f_82290_, body.f_82293_);
		return dx * dx + dy * dy + dz * dz;
	}

	private static double maxAbsDistance(double center, double min, double max) {
		return Math.max(Math.abs(min - center), Math.abs(max - center));
	}

	private static boolean isPointInside(Vec3 center, double x, double y, double z, double radius) {
		return BarrierLatticeGeometry.isWithinOuterBlockCenterBoundary(center, new Vec3(x, y, z), radius);
	}
}
