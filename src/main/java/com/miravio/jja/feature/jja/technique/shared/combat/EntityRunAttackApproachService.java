/*
 * Takes over the horizontal movement of a non-player mob whose persistent "skill" equals
 * RUN_ATTACK_SKILL and whose "cnt7" is zero, as long as it has a living target other than itself.
 * shouldSuppressUpstreamPositionMove reports that same condition, and resolveMovementVelocity then
 * computes the replacement velocity. The mob faces the target and stops inside a size-scaled
 * distance. Far away, it tries angled zigzag directions and takes the first whose shifted bounding
 * box passes the level check. When none passes, it moves straight at the target anyway.
 */
package com.miravio.jja.feature.jja.technique.shared.combat;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityRunAttackApproachService {
	private static final double RUN_ATTACK_SKILL = 4204.0D;
	private static final double MAX_APPROACH_ANGLE_DEGREES = 30.0D;
	private static final double DIRECT_APPROACH_DISTANCE = 4.0D;
	private static final double FULL_ZIGZAG_DISTANCE = 10.0D;
	/**
	 * Multiplied by the entity size, which is at least 1. Example: size 2 stops the mob at 5.5
	 * blocks.
	 */
	private static final double STOP_DISTANCE = 2.75D;
	/**
	 * Floor on horizontal speed, so a nearly still mob still closes in.
	 */
	private static final double MIN_HORIZONTAL_SPEED = 0.35D;
	private static final double EPSILON = 1.0E-6D;

	private EntityRunAttackApproachService() {
	}

	public static boolean shouldSuppressUpstreamPositionMove(@Nullable Entity entity) {
		return isHandled(entity) && resolveTarget(entity) != null;
	}

	/**
	 * Returns original unchanged when the mob is unhandled, has no target, or original is null.
	 * Otherwise the vertical component of original is kept, except when the result is zero.
	 */
	public static Vec3 resolveMovementVelocity(LevelAccessor world, @Nullable Entity entity, Vec3 original) {
		LivingEntity target = resolveTarget(entity);
		if (!isHandled(entity) || target == null || original == null)
			return original;

		Vec3 toTarget = flatten(target.m_20182_().m_82546_(entity.m_20182_()));
		double distance = toTarget.m_82553_();
		// With the target straight above or below, returns zero instead of normalising a
		// zero-length vector.
		if (distance <= EPSILON)
			return Vec3.f_82478_;

		double range = Math.max(ReturnEntitySizeProcedure.execute(entity), 1.0D);
		double stopDistance = STOP_DISTANCE * range;
		Vec3 direct = toTarget.m_82541_();
		face(entity, direct);
		// Inside the stop distance the whole velocity is zeroed, vertical part included.
		if (distance <= stopDistance)
			return Vec3.f_82478_;

		double horizontalSpeed = resolveHorizontalSpeed(original);
		double ySpeed = original.f_82480_;
		// Tried in order: the angled direction, direct, the opposite angle, then half the angle.
		// The mob faces whichever one is taken.
		for (Vec3 direction : candidateDirections(entity, direct, distance, range)) {
			Vec3 velocity = new Vec3(direction.f_82479_ * horizontalSpeed, ySpeed, direction.f_82481_ * horizontalSpeed);
			if (canMove(entity, velocity)) {
				face(entity, direction);
				return velocity;
			}
		}

		// No candidate passed the check, so the mob heads directly at the target regardless.
		Vec3 velocity = new Vec3(direct.f_82479_ * horizontalSpeed, ySpeed, direct.f_82481_ * horizontalSpeed);
		face(entity, direct);
		return velocity;
	}

	private static boolean isHandled(@Nullable Entity entity) {
		return entity instanceof Mob && !(entity instanceof Player)
				&& entity.getPersistentData().m_128459_("skill") == RUN_ATTACK_SKILL
				&& entity.getPersistentData().m_128459_("cnt7") == 0.0D;
	}

	@Nullable
	private static LivingEntity resolveTarget(@Nullable Entity entity) {
		if (!(entity instanceof Mob mob))
			return null;
		LivingEntity target = mob.m_5448_();
		return target != null && target.m_6084_() && target != entity ? target : null;
	}

	/**
	 * A zero angle means the mob is close enough to go straight, so there is only one candidate.
	 */
	private static Vec3[] candidateDirections(Entity entity, Vec3 direct, double distance, double range) {
		double angle = resolveApproachAngle(entity, distance, range);
		if (Math.abs(angle) <= EPSILON)
			return new Vec3[] { direct };

		return new Vec3[] {
				rotateHorizontal(direct, angle),
				direct,
				rotateHorizontal(direct, -angle),
				rotateHorizontal(direct, angle * 0.5D)
		};
	}

	/**
	 * Distance is divided by range before the thresholds apply. Example: range 1 and distance 7
	 * give (7 - 4) / 6 = 0.5, which is 15 degrees. Any scaled distance of 10 or more gives the
	 * full 30 degrees.
	 */
	private static double resolveApproachAngle(Entity entity, double distance, double range) {
		double scaledDistance = distance / Math.max(range, 1.0D);
		if (scaledDistance <= DIRECT_APPROACH_DISTANCE)
			return 0.0D;

		double amount = Mth.m_14008_((scaledDistance - DIRECT_APPROACH_DISTANCE) / (FULL_ZIGZAG_DISTANCE - DIRECT_APPROACH_DISTANCE), 0.0D, 1.0D);
		// Switch the zigzag side every 6 counts of cnt8, offset per entity id
		int step = (int) Math.floor(entity.getPersistentData().m_128459_("cnt8") / 6.0D);
		// Example: cnt8 values 0 to 5 give step 0, so an even id steers positive and an odd id
		// steers negative.
		double sign = (((step + entity.m_19879_()) & 1) == 0) ? 1.0D : -1.0D;
		return Math.toRadians(MAX_APPROACH_ANGLE_DEGREES * amount * sign);
	}

	/**
	 * Falls back to the full length when there is no horizontal motion. Example: (0, -0.08, 0)
	 * gives 0.08, which is raised to 0.35.
	 */
	private static double resolveHorizontalSpeed(Vec3 original) {
		Vec3 horizontal = flatten(original);
		double speed = horizontal.m_82553_();
		if (speed <= EPSILON)
			speed = original.m_82553_();
		return Math.max(speed, MIN_HORIZONTAL_SPEED);
	}

	private static boolean canMove(Entity entity, Vec3 velocity) {
		// Downward motion is treated as zero, so falling alone does not make a direction count as
		// blocked.
		AABB movedBox = entity.m_20191_().m_82386_(velocity.f_82479_, Math.max(velocity.f_82480_, 0.0D), velocity.f_82481_);
		return entity.m_9236_().m_45756_(entity, movedBox);
	}

	private static Vec3 flatten(Vec3 vector) {
		return new Vec3(vector.f_82479_, 0.0D, vector.f_82481_);
	}

	/**
	 * Rotates within the horizontal plane and renormalises, so the result stays unit length.
	 */
	private static Vec3 rotateHorizontal(Vec3 direction, double radians) {
		double cos = Math.cos(radians);
		double sin = Math.sin(radians);
		return new Vec3(
				direction.f_82479_ * cos - direction.f_82481_ * sin,
				0.0D,
				direction.f_82479_ * sin + direction.f_82481_ * cos).m_82541_();
	}

	/**
	 * Yaw is atan2(z, x) in degrees minus 90. Example: (0, 0, 1) gives 0 and (1, 0, 0) gives -90.
	 * Pitch is reset, and the same yaw is written to every rotation field used here so they agree.
	 */
	private static void face(Entity entity, Vec3 direction) {
		float yaw = (float) (Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90.0D);
		entity.m_146922_(yaw);
		entity.m_146926_(0.0F);
		entity.m_5618_(yaw);
		entity.m_5616_(yaw);
		if (entity instanceof LivingEntity living) {
			living.f_20884_ = yaw;
			living.f_20886_ = yaw;
		}
	}
}
