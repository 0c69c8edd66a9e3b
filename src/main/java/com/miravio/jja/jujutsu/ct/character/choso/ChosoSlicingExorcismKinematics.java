/*
 * Steers a projectile that may bend only within a cone around its launch direction. steerDirection
 * normalizes the launch, current and desired directions, clamps current and desired to within 45°
 * of launch, and then rotates current toward desired by at most 6° per call. motion scales a
 * normalized direction to the fixed speed of 2.25. Near-zero vectors fall back to the launch
 * direction, then to the fixed Vec3.m_82498_(0, 0) default.
 */
package com.miravio.jja.jujutsu.ct.character.choso;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

final class ChosoSlicingExorcismKinematics {
	private static final double MAX_STEERING_COS = Math.cos(Math.toRadians(45.0D));
	private static final double MAX_STEERING_SIN = Math.sin(Math.toRadians(45.0D));
	private static final double MAX_TURN_COS = Math.cos(Math.toRadians(6.0D));
	private static final double MAX_TURN_SIN = Math.sin(Math.toRadians(6.0D));
	private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-6D;
	private static final double PROJECTILE_SPEED = 2.25D;

	private ChosoSlicingExorcismKinematics() {
	}

	static Vec3 steerDirection(final Vec3 launchDirection, final Vec3 currentDirection, final Vec3 desiredDirection) {
		Vec3 launch = normalizeOrDefault(launchDirection, Vec3.m_82498_(0.0F, 0.0F));
		Vec3 current = clampToLaunchCone(launch, normalizeOrDefault(currentDirection, launch));
		Vec3 desired = clampToLaunchCone(launch, normalizeOrDefault(desiredDirection, launch));
		return limitTurn(current, desired);
	}

	static Vec3 motion(final Vec3 direction) {
		return normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F)).m_82490_(PROJECTILE_SPEED);
	}

	static double projectileSpeed() {
		return PROJECTILE_SPEED;
	}

	private static Vec3 clampToLaunchCone(final Vec3 launchDirection, final Vec3 direction) {
		double dot = Mth.m_14008_(direction.m_82526_(launchDirection), -1.0D, 1.0D);
		// Directions within 45° of launch pass through unchanged; for example, one 60° off is
		// pulled back to exactly 45° in the same plane.
		if (dot >= MAX_STEERING_COS) {
			return direction;
		}
		Vec3 lateral = direction.m_82546_(launchDirection.m_82490_(direction.m_82526_(launchDirection)));
		// A direction parallel or opposite to launch has no sideways part, so the launch direction
		// itself is returned.
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
			return launchDirection;
		}
		return normalizeOrDefault(launchDirection.m_82490_(MAX_STEERING_COS).m_82549_(lateral.m_82541_().m_82490_(MAX_STEERING_SIN)), launchDirection);
	}

	private static Vec3 limitTurn(final Vec3 currentDirection, final Vec3 desiredDirection) {
		double dot = Mth.m_14008_(desiredDirection.m_82526_(currentDirection), -1.0D, 1.0D);
		// Targets within 6° are reached at once, and larger turns advance exactly 6° toward them.
		if (dot >= MAX_TURN_COS) {
			return desiredDirection;
		}
		Vec3 lateral = desiredDirection.m_82546_(currentDirection.m_82490_(desiredDirection.m_82526_(currentDirection)));
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
			// If desired is parallel or opposite to current, no turn plane exists, so current is
			// kept.
			return currentDirection;
		}
		return normalizeOrDefault(currentDirection.m_82490_(MAX_TURN_COS).m_82549_(lateral.m_82541_().m_82490_(MAX_TURN_SIN)), currentDirection);
	}

	private static Vec3 normalizeOrDefault(final Vec3 vector, final Vec3 fallback) {
		if (vector.m_82556_() >= MIN_DIRECTION_LENGTH_SQR) {
			return vector.m_82541_();
		}
		if (fallback.m_82556_() >= MIN_DIRECTION_LENGTH_SQR) {
			return fallback.m_82541_();
		}
		// When both vectors are too short to normalize, the fixed default direction is returned.
		return Vec3.m_82498_(0.0F, 0.0F);
	}
}
