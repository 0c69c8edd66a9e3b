/*
 * Pure math helpers for the blue and red projectiles: charge-scaled lifetime and damage formulas,
 * fixed speeds, and direction steering. steerDirection normalizes its inputs, clamps both the
 * current and the desired heading into a 45° cone around the launch direction, then turns the
 * current heading toward the desired one by at most 6° per call. setMotion turns a direction into
 * velocity plus a matching rotation. Every direction goes through normalizeOrDefault, so a
 * near-zero vector falls back to another vector, and then to the zero-rotation direction, instead
 * of being normalized. No state is kept; all members are static.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

final class GojoLimitlessProjectileKinematics {
	/**
	 * Cosine and sine of 45° bound how far a steered heading may stray from the launch direction.
	 * The 6° pair bounds how far one call may turn.
	 */
	private static final double MAX_STEERING_COS = Math.cos(Math.toRadians(45.0D));
	private static final double MAX_STEERING_SIN = Math.sin(Math.toRadians(45.0D));
	private static final double MAX_TURN_COS = Math.cos(Math.toRadians(6.0D));
	private static final double MAX_TURN_SIN = Math.sin(Math.toRadians(6.0D));
	/**
	 * A vector whose squared length is below this counts as having no direction; 1e-6 squared is a
	 * length of 0.001.
	 */
	private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-6D;

	private GojoLimitlessProjectileKinematics() {
	}

	/**
	 * Lifetime grows 10% of the base per unit of charge: charge 5 gives 30 × 1.5 = 45.
	 */
	static double baseBlueLifetime(double charge) {
		return 30.0D * (1.0D + charge * 0.1D);
	}

	/**
	 * Uses the same 10%-per-unit scale on a base of 9; charge 0 gives 9 and charge 5 gives 13.5.
	 */
	static double blueDamage(double charge) {
		return 9.0D * (1.0D + charge * 0.1D);
	}

	/**
	 * A negative amplifier means no zone effect and keeps the base. Otherwise the base is scaled
	 * by 1.2 × (amplifier + 1): base 45 gives 54 at amplifier 0 and 108 at amplifier 1.
	 */
	static double blueEffectiveLifetime(double baseLifetime, int zoneAmplifier) {
		return zoneAmplifier < 0 ? baseLifetime : baseLifetime * 1.2D * (zoneAmplifier + 1.0D);
	}

	/**
	 * Any amplifier of 0 or more gives ten times the base, whatever the level. So base 45 gives
	 * 450.
	 */
	static double blueEntityLifetime(double baseLifetime, int zoneAmplifier) {
		return zoneAmplifier < 0 ? baseLifetime : baseLifetime * 10.0D;
	}

	static double maximumBlueSpeed() {
		return 1.2D;
	}

	static double redProjectileSpeed() {
		return 3.0D;
	}

	static double nonChargedBlueDamageRange() {
		return 4.0D;
	}

	/**
	 * Launch is resolved first because it is the fallback for the other two. Both headings are
	 * clamped before limitTurn, so a step between two directions inside the 45° cone also lands
	 * inside it.
	 */
	static Vec3 steerDirection(Vec3 launchDirection, Vec3 currentDirection, Vec3 desiredDirection) {
		Vec3 launch = normalizeOrDefault(launchDirection, Vec3.m_82498_(0.0F, 0.0F));
		Vec3 current = clampToLaunchCone(launch, normalizeOrDefault(currentDirection, launch));
		Vec3 desired = clampToLaunchCone(launch, normalizeOrDefault(desiredDirection, launch));
		return limitTurn(current, desired);
	}

	/**
	 * Places the detonation 4 blocks back from the hit, along the travel direction. If that point
	 * lies behind the current position (negative dot with the direction), current is returned
	 * instead, so the projectile never jumps backward. Example: with the hit 3 blocks ahead, the
	 * detonation would be 1 block behind, so current is used.
	 */
	static Vec3 redBlockDetonationPosition(Vec3 current, Vec3 direction, Vec3 hitLocation) {
		Vec3 normalized = normalizeOrDefault(direction, Vec3.m_82498_(0.0F, 0.0F));
		Vec3 detonation = hitLocation.m_82546_(normalized.m_82490_(4.0D));
		return detonation.m_82546_(current).m_82526_(normalized) < 0.0D ? current : detonation;
	}

	static Vec3 normalizedOrLook(Vec3 vector, Entity fallbackSource) {
		return normalizeOrDefault(vector, fallbackSource.m_20154_());
	}

	/**
	 * Tries vector first, then fallback, then the fixed zero-rotation direction. The result is
	 * therefore always a unit vector.
	 */
	static Vec3 normalizeOrDefault(Vec3 vector, Vec3 fallback) {
		if (vector.m_82556_() >= MIN_DIRECTION_LENGTH_SQR) {
			return vector.m_82541_();
		}
		if (fallback.m_82556_() >= MIN_DIRECTION_LENGTH_SQR) {
			return fallback.m_82541_();
		}
		return Vec3.m_82498_(0.0F, 0.0F);
	}

	/**
	 * Because the direction is normalized first, speed is exactly the length of the resulting
	 * motion.
	 */
	static void setMotion(Entity entity, Vec3 direction, double speed) {
		Vec3 normalized = normalizeOrDefault(direction, entity.m_20154_());
		entity.m_20256_(normalized.m_82490_(speed));
		alignRotation(entity, normalized);
	}

	static void stop(Entity entity) {
		entity.m_20256_(Vec3.f_82478_);
	}

	/**
	 * atan2(z, x), converted to degrees, is 90 for +z. Subtracting 90 gives the yaw where 0 faces
	 * +z. Pitch is negated because a positive pitch looks down.
	 */
	private static void alignRotation(Entity entity, Vec3 direction) {
		Vec3 normalized = normalizeOrDefault(direction, entity.m_20154_());
		// Pitch is measured against the horizontal length, so it stays correct whatever the
		// heading around the vertical.
		double horizontal = Math.sqrt(normalized.f_82479_ * normalized.f_82479_ + normalized.f_82481_ * normalized.f_82481_);
		float yaw = (float) (Mth.m_14136_(normalized.f_82481_, normalized.f_82479_) * 57.2957763671875D) - 90.0F;
		float pitch = (float) -(Mth.m_14136_(normalized.f_82480_, horizontal) * 57.2957763671875D);
		entity.m_146922_(yaw);
		entity.m_146926_(pitch);
		// Every rotation setter and field below gets the same yaw or pitch, so they all agree
		// after the call. Living entities have two more yaw fields set.
		entity.m_5616_(yaw);
		entity.m_5618_(yaw);
		entity.f_19859_ = yaw;
		entity.f_19860_ = pitch;
		if (entity instanceof LivingEntity livingEntity) {
			livingEntity.f_20884_ = yaw;
			livingEntity.f_20886_ = yaw;
		}
	}

	/**
	 * Returns direction unchanged if it is within 45° of launch. Otherwise the launch component is
	 * removed to get the perpendicular part, and a unit vector is rebuilt exactly 45° from launch
	 * in that same plane. A direction straight opposite launch has no such plane, so launch itself
	 * is returned.
	 */
	private static Vec3 clampToLaunchCone(Vec3 launchDirection, Vec3 direction) {
		// The clamp keeps rounding from pushing the dot product outside [-1, 1].
		double dot = Mth.m_14008_(direction.m_82526_(launchDirection), -1.0D, 1.0D);
		if (dot >= MAX_STEERING_COS) {
			return direction;
		}
		Vec3 lateral = direction.m_82546_(launchDirection.m_82490_(direction.m_82526_(launchDirection)));
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
			return launchDirection;
		}
		return normalizeOrDefault(launchDirection.m_82490_(MAX_STEERING_COS)
				.m_82549_(lateral.m_82541_().m_82490_(MAX_STEERING_SIN)), launchDirection);
	}

	/**
	 * Uses the same construction as clampToLaunchCone, with 6°. A desired heading 30° away is
	 * reached in 5 calls: four 6° steps leave 6°, and the fifth call is within the limit and
	 * returns desired. A desired heading exactly opposite leaves current unchanged.
	 */
	private static Vec3 limitTurn(Vec3 currentDirection, Vec3 desiredDirection) {
		double dot = Mth.m_14008_(desiredDirection.m_82526_(currentDirection), -1.0D, 1.0D);
		if (dot >= MAX_TURN_COS) {
			return desiredDirection;
		}
		Vec3 lateral = desiredDirection.m_82546_(currentDirection.m_82490_(desiredDirection.m_82526_(currentDirection)));
		if (lateral.m_82556_() < MIN_DIRECTION_LENGTH_SQR) {
			return currentDirection;
		}
		return normalizeOrDefault(currentDirection.m_82490_(MAX_TURN_COS)
				.m_82549_(lateral.m_82541_().m_82490_(MAX_TURN_SIN)), currentDirection);
	}
}
