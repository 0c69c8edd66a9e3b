/*
 * Steers a non-player mob using the run-attack skill (4204, with "cnt7" at 0) toward its live
 * attack target. The caller passes the mob's planned velocity. resolveMovementVelocity keeps its
 * vertical part and horizontal speed but picks the horizontal direction. Up close it runs straight
 * at the target and stops near it; farther away it zigzags by up to 30 degrees. It also turns the
 * mob's body and head to face the chosen direction. shouldSuppressJjcPositionMove reports when
 * this steering applies.
 */
package com.miravio.jja.jujutsu.ct.jjc.combat;

import com.miravio.jja.world.jjc.entity.JjcEntityMetrics;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class EntityRunAttackApproachService {
    private static final double RUN_ATTACK_SKILL = 4204D;
    private static final double MAX_APPROACH_ANGLE_DEGREES = 30D;
    private static final double DIRECT_APPROACH_DISTANCE = 4D;
    private static final double FULL_ZIGZAG_DISTANCE = 10D;
    /**
     * Multiplied by the entity's size, floored at 1. A size-2 mob stops 5.5 blocks away.
     */
    private static final double STOP_DISTANCE = 2.75D;
    private static final double MIN_HORIZONTAL_SPEED = 0.35D;
    private static final double EPSILON = 1.0e-6D;

    private EntityRunAttackApproachService() {
    }

    /**
     * True under the same conditions in which resolveMovementVelocity replaces the velocity.
     */
    public static boolean shouldSuppressJjcPositionMove(@Nullable Entity entity) {
        return isHandled(entity) && null != resolveTarget(entity);
    }

    public static Vec3 resolveMovementVelocity(LevelAccessor world, @Nullable Entity entity, Vec3 original) {
        LivingEntity target = resolveTarget(entity);
        // Returns the input unchanged when the mob is not handled, has no valid target, or no
        // velocity was given.
        if(!isHandled(entity) || null == target || null == original) return original;

        Vec3 toTarget = flatten(target.m_20182_().m_82546_(entity.m_20182_()));
        double distance = toTarget.m_82553_();
        // Target straight above or below: horizontal distance near 0, so the mob stands still.
        if(distance <= EPSILON) return Vec3.f_82478_;

        double range = Math.max(JjcEntityMetrics.size(entity), 1D);
        double stopDistance = STOP_DISTANCE * range;
        Vec3 direct = toTarget.m_82541_();
        face(entity, direct);

        if(distance <= stopDistance) return Vec3.f_82478_;

        double horizontalSpeed = resolveHorizontalSpeed(original);
        double ySpeed = original.f_82480_;

        // Takes the first direction whose moved bounding box hits no collision. If every candidate
        // is blocked, it falls through to the direct heading.
        for(Vec3 direction : candidateDirections(entity, direct, distance, range)) {
            Vec3 velocity = new Vec3(direction.f_82479_ * horizontalSpeed, ySpeed, direction.f_82481_ * horizontalSpeed);
            if(!canMove(entity, velocity)) continue;

            face(entity, direction);
            return velocity;
        }

        Vec3 velocity = new Vec3(direct.f_82479_ * horizontalSpeed, ySpeed, direct.f_82481_ * horizontalSpeed);
        face(entity, direct);
        return velocity;
    }

    private static boolean isHandled(@Nullable Entity entity) {
        return entity instanceof Mob
            && !(entity instanceof Player)
            && entity.getPersistentData().m_128459_("skill") == RUN_ATTACK_SKILL
            && entity.getPersistentData().m_128459_("cnt7") == 0D;
    }

    @Nullable
    private static LivingEntity resolveTarget(@Nullable Entity entity) {
        if(!(entity instanceof Mob mob)) return null;

        LivingEntity target = mob.m_5448_();
        // Dead targets and a mob targeting itself are treated as no target.
        return null == target || !target.m_6084_() || target == entity ? null : target;
    }

    private static Vec3[] candidateDirections(Entity entity, Vec3 direct, double distance, double range) {
        double angle = resolveApproachAngle(entity, distance, range);
        // Within the direct range there is no zigzag and just one candidate.
        if(Math.abs(angle) <= EPSILON) return new Vec3[] {direct};

        // Tried in order: the full swerve, straight ahead, the opposite swerve, then half the
        // swerve.
        return new Vec3[] {
                rotateHorizontal(direct, angle),
                direct,
                rotateHorizontal(direct, -angle),
                rotateHorizontal(direct, angle * 0.5D)
        };
    }

    private static double resolveApproachAngle(Entity entity, double distance, double range) {
        // Distance is counted in units of the mob's size. At range 1 and 7 blocks, amount = (7 -
        // 4) / 6 = 0.5, so the swerve is 15 degrees. At 10 blocks or more it reaches the full 30
        // degrees.
        double scaledDistance = distance / Math.max(range, 1D);
        if(scaledDistance <= DIRECT_APPROACH_DISTANCE) return 0D;

        double amount = Mth.m_14008_((scaledDistance - DIRECT_APPROACH_DISTANCE) / (FULL_ZIGZAG_DISTANCE - DIRECT_APPROACH_DISTANCE),
            0D, 1D);
        // Zigzag side flips every 6 ticks of cnt8, offset per entity.
        int step = (int)Math.floor(entity.getPersistentData().m_128459_("cnt8") / 6D);
        // Adding the entity id spreads the flip timing across mobs sharing the same "cnt8".
        double sign = (0 == ((step + entity.m_19879_()) & 1)) ? 1D : -1D;
        return Math.toRadians(MAX_APPROACH_ANGLE_DEGREES * amount * sign);
    }

    private static double resolveHorizontalSpeed(Vec3 original) {
        Vec3 horizontal = flatten(original);
        double speed = horizontal.m_82553_();
        // With no horizontal motion, for example a pure fall, the full vector length is used
        // instead.
        if(speed <= EPSILON) speed = original.m_82553_();
        // Never below 0.35, so the mob keeps moving even from a standstill.
        return Math.max(speed, MIN_HORIZONTAL_SPEED);
    }

    private static boolean canMove(Entity entity, Vec3 velocity) {
        // Negative vertical motion is clamped to 0, so falling is not mistaken for a wall hit.
        // Only sideways and upward moves are checked.
        AABB movedBox = entity.m_20191_().m_82386_(velocity.f_82479_, Math.max(velocity.f_82480_, 0D), velocity.f_82481_);
        return entity.m_9236_().m_45756_(entity, movedBox);
    }

    private static Vec3 flatten(Vec3 vector) {
        return new Vec3(vector.f_82479_, 0D, vector.f_82481_);
    }

    private static Vec3 rotateHorizontal(Vec3 direction, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
            direction.f_82479_ * cos - direction.f_82481_ * sin,
            0D,
            direction.f_82479_ * sin + direction.f_82481_ * cos
            ).m_82541_();
    }

    private static void face(Entity entity, Vec3 direction) {
        // Converts the direction to yaw. Heading (0, 0, 1) gives atan2(1, 0) = 90 degrees, minus
        // 90, so yaw 0.
        float yaw = (float)(Math.toDegrees(Math.atan2(direction.f_82481_, direction.f_82479_)) - 90D);
        entity.m_146922_(yaw);
        // Pitch is reset to level since steering is horizontal.
        entity.m_146926_(0F);
        entity.m_5618_(yaw);
        entity.m_5616_(yaw);

        if(!(entity instanceof LivingEntity living)) return;

        // The previous body and head angles are set too, so the turn is not blended from the old
        // rotation.
        living.f_20884_ = yaw;
        living.f_20886_ = yaw;
    }
}
