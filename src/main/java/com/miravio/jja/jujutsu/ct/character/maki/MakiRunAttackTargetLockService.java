/*
 * Locks a player's run attack onto one living target while the persistent "skill" value equals
 * -93.0, storing the target's UUID string in persistent data under KEY_TARGET_UUID. A lock is
 * taken either when the caller reports an enemy closer than 3.0 and a candidate is found in a box
 * ahead of the player's look, or when this tick's velocity would carry the player near a
 * candidate; that second path also zeroes the velocity and sets the cnt counters. Later calls read
 * the lock to replace the attack distance and to move the player beside the target. Each public
 * entry drops the lock for entities that are not handled, and lookups drop it once the target
 * stops qualifying.
 */
package com.miravio.jja.jujutsu.ct.character.maki;

import com.miravio.jja.combat.targeting.AutoTargetSelection;
import com.miravio.jja.world.command.EntityCommands;

import javax.annotation.Nullable;

import net.mcreator.jujutsucraft.procedures.GetDistanceIteratorProcedure;
import net.mcreator.jujutsucraft.procedures.GetEntityFromUUIDProcedure;
import net.mcreator.jujutsucraft.procedures.LogicAttackProcedure;
import net.mcreator.jujutsucraft.procedures.PlayAnimationEntity2Procedure;
import net.mcreator.jujutsucraft.procedures.ReturnEntitySizeProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class MakiRunAttackTargetLockService {
    private static final String KEY_TARGET_UUID = "jjaMakiRunAttackTargetUuid";
    /**
     * Matched exactly against the persistent "skill" value by isHandled.
     */
    private static final double SKILL_ID = -93.0;
    /**
     * Serves both as the caller's distance gate and as the limit a scanned candidate must beat.
     */
    private static final double SWITCH_DISTANCE = 3.0;
    private static final double PATH_CAPTURE_DISTANCE = 2.5;
    private static final double ATTACK_POSITION_MARGIN = 0.15;
    private static final double KUSAKABE_STOP_DISTANCE = 2.5;
    /**
     * Compared against a squared horizontal length, so it means roughly 0.01 blocks.
     */
    private static final double DIRECTION_EPSILON = 1.0E-4;
    private static final double NEAREST_ENEMY_LOOK_DISTANCE = 16.0;
    private static final double NEAREST_ENEMY_SCAN_RADIUS = 16.0;
    private static final double EPSILON = 1.0E-6;
    /**
     * These three offset tables give 4 × 3 × 3 = 36 candidate spots, tried in table order; the
     * first spot tried is the unshifted base.
     */
    private static final double[] POSITION_VERTICAL_OFFSETS = {0.0, 0.5, 1.0, -0.5};
    private static final double[] POSITION_LATERAL_OFFSETS = {0.0, 0.35, -0.35};
    private static final double[] POSITION_APPROACH_OFFSETS = {0.0, -0.35, 0.35};

    private MakiRunAttackTargetLockService() {
    }

    /**
     * Always returns the distance it was given; its only effect is on the stored lock. A nonzero
     * cnt7 leaves any existing lock untouched, while a distance of 3.0 or more, or no candidate in
     * range, clears it.
     */
    public static double captureTargetWhenAttackSwitches(LevelAccessor world, Entity entity, double nearestEnemyDistance) {
        if (!isHandled(entity)) {
            clearTarget(entity);
            return nearestEnemyDistance;
        }

        if (entity.getPersistentData().m_128459_("cnt7") != 0.0) {
            return nearestEnemyDistance;
        }

        if (nearestEnemyDistance >= SWITCH_DISTANCE) {
            clearTarget(entity);
            return nearestEnemyDistance;
        }

        Entity target = findNearestSwitchTarget(world, entity);
        if (target == null) {
            clearTarget(entity);
            return nearestEnemyDistance;
        }

        entity.getPersistentData().m_128359_(KEY_TARGET_UUID, target.m_20149_());
        return nearestEnemyDistance;
    }

    /**
     * When the path hits a candidate, the lock is stored and Vec3.ZERO is returned so the player
     * stops this tick. Null or near-zero velocity (squared length at most 1e-6) passes through
     * unchanged.
     */
    public static Vec3 resolveMovementVelocity(LevelAccessor world, Entity entity, Vec3 velocity) {
        if (!isHandled(entity)) {
            clearTarget(entity);
            return velocity;
        }

        if (entity.getPersistentData().m_128459_("cnt7") != 0.0 || velocity == null || velocity.m_82556_() <= EPSILON) {
            return velocity;
        }

        Entity target = findMovementPathTarget(world, entity, velocity);
        if (target == null) {
            return velocity;
        }

        captureMovementPathTarget(entity, target);
        return Vec3.f_82478_;
    }

    /**
     * With a valid lock, the caller's distance is replaced by the distance to the locked target.
     * An invalid lock is cleared inside resolveValidTarget, and the original distance is kept.
     */
    public static double resolveLockedTargetDistance(Entity entity, double originalDistance) {
        if (!isHandled(entity)) {
            clearTarget(entity);
            return originalDistance;
        }

        Entity target = resolveValidTarget(entity.m_9236_(), entity);
        return target == null ? originalDistance : GetDistanceIteratorProcedure.execute(entity, target);
    }

    public static Vec3 resolveAttackPositionTowardLockedTarget(LevelAccessor world, Entity entity, double originalX, double originalY, double originalZ) {
        Vec3 originalPosition = new Vec3(originalX, originalY, originalZ);
        if (!isHandled(entity)) {
            clearTarget(entity);
            return originalPosition;
        }

        Entity target = resolveValidTarget(world, entity);
        if (target == null) {
            return originalPosition;
        }

        // Rotation is read before the move and passed back in, so the teleport keeps the player's
        // facing.
        float yaw = entity.m_146908_();
        float pitch = entity.m_146909_();
        moveToFollowPosition(entity, target, yaw, pitch);
        // Motion is zeroed even when no free spot was found, and the returned position is wherever
        // the player ends up.
        entity.m_20256_(Vec3.f_82478_);
        return new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
    }

    public static void clearTargetWhenInactive(LevelAccessor world, Entity entity) {
        if (!isHandled(entity)) {
            clearTarget(entity);
            return;
        }

        // resolveValidTarget is called only for its side effect of clearing a lock whose target no
        // longer qualifies.
        if (hasTarget(entity)) {
            resolveValidTarget(world, entity);
        }
    }

    @Nullable
    private static Entity findMovementPathTarget(LevelAccessor world, Entity entity, Vec3 velocity) {
        if (world == null || entity == null) {
            return null;
        }

        // The capture reach scales with the value ReturnEntitySizeProcedure gives for the player.
        // A result of 1.0 gives 2.5 blocks.
        double captureDistance = PATH_CAPTURE_DISTANCE * ReturnEntitySizeProcedure.execute(entity);
        // The ray starts at mid-height and runs one velocity step ahead. The search box covers the
        // player's box swept along the velocity, grown by the reach.
        Vec3 start = entity.m_20182_().m_82520_(0.0, entity.m_20206_() * 0.5, 0.0);
        Vec3 end = start.m_82549_(velocity);
        AABB searchBox = entity.m_20191_().m_82369_(velocity).m_82400_(captureDistance);
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        double nearestCenterDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : world.m_6443_(LivingEntity.class, searchBox, LivingEntity::m_6084_)) {
            if (!isAttackCandidate(world, entity, candidate)) {
                continue;
            }

            // Each candidate box grows by its pick radius plus the reach. A start point already
            // inside that box counts as a hit at distance 0; otherwise the segment is clipped
            // against it.
            AABB targetBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), 0.0) + captureDistance);
            Vec3 hitLocation = targetBox.m_82390_(start) ? start : targetBox.m_82371_(start, end).orElse(null);
            if (hitLocation == null) {
                continue;
            }

            // Squared distances are used, which keeps the ordering the same as with plain
            // distances.
            double distance = start.m_82557_(hitLocation);
            Vec3 candidateCenter = candidate.m_20182_().m_82520_(0.0, candidate.m_20206_() * 0.5, 0.0);
            double centerDistance = start.m_82557_(candidateCenter);
            // Nearest path hit wins; ties go to the nearer center, then to the lower entity id.
            if (distance < nearestDistance - EPSILON
                || Math.abs(distance - nearestDistance) <= EPSILON && centerDistance < nearestCenterDistance - EPSILON
                || Math.abs(distance - nearestDistance) <= EPSILON
                    && Math.abs(centerDistance - nearestCenterDistance) <= EPSILON
                    && nearest != null
                    && candidate.m_19879_() < nearest.m_19879_()) {
                nearest = candidate;
                nearestDistance = distance;
                nearestCenterDistance = centerDistance;
            }
        }

        return nearest;
    }

    @Nullable
    private static Entity findNearestSwitchTarget(LevelAccessor world, Entity entity) {
        if (world == null || entity == null) {
            return null;
        }

        // The scan cube has a half-size of 16 and is centred 16 blocks along the look vector from
        // mid-height. Its near face therefore passes through the player, and it reaches 32 blocks
        // ahead.
        Vec3 look = entity.m_20154_();
        Vec3 center = new Vec3(
            entity.m_20185_() + look.f_82479_ * NEAREST_ENEMY_LOOK_DISTANCE,
            entity.m_20186_() + entity.m_20206_() * 0.5 + look.f_82480_ * NEAREST_ENEMY_LOOK_DISTANCE,
            entity.m_20189_() + look.f_82481_ * NEAREST_ENEMY_LOOK_DISTANCE
        );
        Entity nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (LivingEntity candidate : world.m_6443_(
            LivingEntity.class,
            new AABB(center, center).m_82400_(NEAREST_ENEMY_SCAN_RADIUS),
            LivingEntity::m_6084_
        )) {
            if (!isAttackCandidate(world, entity, candidate)) {
                continue;
            }

            double distance = GetDistanceIteratorProcedure.execute(entity, candidate);
            if (distance < nearestDistance) {
                nearest = candidate;
                nearestDistance = distance;
            }
        }

        // A candidate is locked only if it is strictly closer than 3.0; otherwise the method
        // returns null.
        return nearestDistance < SWITCH_DISTANCE ? nearest : null;
    }

    private static void moveToFollowPosition(Entity entity, Entity target, float yaw, float pitch) {
        Vec3 approachDirection = resolveHorizontalApproachDirection(entity, target);
        Vec3 position = resolveFollowPosition(entity, target, approachDirection);
        if (position == null) {
            return;
        }

        entity.m_7678_(position.f_82479_, position.f_82480_, position.f_82481_, yaw, pitch);
        syncServerPlayerPosition(entity);
    }

    private static Vec3 resolveHorizontalApproachDirection(Entity entity, Entity target) {
        // The direction points horizontally from the target toward the player, so the player is
        // placed on the side it came from. When the player stands within about 0.01 blocks of the
        // target's vertical axis, +Z is used instead.
        Vec3 awayFromTarget = flattenHorizontal(entity.m_20182_().m_82546_(target.m_20182_()));
        if (awayFromTarget.m_82556_() > DIRECTION_EPSILON) {
            return awayFromTarget.m_82541_();
        }

        return new Vec3(0.0, 0.0, 1.0);
    }

    private static Vec3 flattenHorizontal(Vec3 vector) {
        return new Vec3(vector.f_82479_, 0.0, vector.f_82481_);
    }

    @Nullable
    private static Vec3 resolveFollowPosition(Entity entity, Entity target, Vec3 approachDirection) {
        // The stand-off distance is both widths plus 2.5, minus 0.15. With two widths of 0.6 this
        // gives 0.6 + 0.6 + 2.5 − 0.15 = 3.55 blocks.
        double distanceFromTarget = entity.m_20205_() + target.m_20205_() + KUSAKABE_STOP_DISTANCE - ATTACK_POSITION_MARGIN;
        // The base keeps the player's own height, not the target's.
        Vec3 base = new Vec3(
            target.m_20185_() + approachDirection.f_82479_ * distanceFromTarget,
            entity.m_20186_(),
            target.m_20189_() + approachDirection.f_82481_ * distanceFromTarget
        );
        // This rotates the approach direction 90 degrees in the horizontal plane to get the
        // sideways axis.
        Vec3 lateralDirection = new Vec3(-approachDirection.f_82481_, 0.0, approachDirection.f_82479_);
        for (double verticalOffset : POSITION_VERTICAL_OFFSETS) {
            for (double approachOffset : POSITION_APPROACH_OFFSETS) {
                for (double lateralOffset : POSITION_LATERAL_OFFSETS) {
                    Vec3 candidate = base
                        .m_82549_(approachDirection.m_82490_(approachOffset))
                        .m_82549_(lateralDirection.m_82490_(lateralOffset))
                        .m_82520_(0.0, verticalOffset, 0.0);
                    if (canStandAt(entity, candidate)) {
                        return candidate;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Shifts the player's current bounding box to the candidate spot and asks the level whether
     * that box collides with anything.
     */
    private static boolean canStandAt(Entity entity, Vec3 position) {
        AABB movedBox = entity.m_20191_().m_82386_(
            position.f_82479_ - entity.m_20185_(),
            position.f_82480_ - entity.m_20186_(),
            position.f_82481_ - entity.m_20189_()
        );
        return entity.m_9236_().m_45756_(entity, movedBox);
    }

    private static void syncServerPlayerPosition(Entity entity) {
        // A server player is also moved with a tp command; its "~ ~" keeps the current rotation.
        if (entity instanceof ServerPlayer serverPlayer) {
            EntityCommands.execute(
                serverPlayer,
                "tp @s " + entity.m_20185_() + " " + entity.m_20186_() + " " + entity.m_20189_() + " ~ ~"
            );
        }
    }

    private static void captureMovementPathTarget(Entity entity, Entity target) {
        entity.getPersistentData().m_128359_(KEY_TARGET_UUID, target.m_20149_());
        // The counters set here make cnt7 nonzero, so later captures return early until something
        // resets it. cnt7 becomes 3 when cnt8 exceeds 60; otherwise it is ceil(3 × random), for
        // example 0.5 gives 2.
        PlayAnimationEntity2Procedure.execute(entity, "empty");
        entity.getPersistentData().m_128347_("cnt1", 10.0);
        entity.getPersistentData().m_128347_("cnt2", 0.0);
        entity.getPersistentData().m_128347_("cnt7", entity.getPersistentData().m_128459_("cnt8") > 60.0 ? 3.0 : Math.ceil(3.0 * Math.random()));
    }

    private static boolean isAttackCandidate(LevelAccessor world, Entity entity, LivingEntity candidate) {
        return entity != candidate
            && candidate.m_6084_()
            && AutoTargetSelection.resolveCandidate(candidate, () -> LogicAttackProcedure.execute(world, entity, candidate));
    }

    @Nullable
    private static Entity resolveValidTarget(LevelAccessor world, Entity entity) {
        if (world == null || entity == null) {
            clearTarget(entity);
            return null;
        }

        String targetUuid = entity.getPersistentData().m_128461_(KEY_TARGET_UUID);
        // A missing key reads as blank here, which returns null without clearing anything.
        if (targetUuid.isBlank()) {
            return null;
        }

        Entity target = GetEntityFromUUIDProcedure.execute(world, targetUuid);
        if (isValidLockedTarget(world, entity, target)) {
            return target;
        }

        // A UUID that does not resolve, or whose target fails the checks, is removed so later
        // calls stop looking it up.
        clearTarget(entity);
        return null;
    }

    private static boolean isValidLockedTarget(LevelAccessor world, Entity entity, @Nullable Entity target) {
        return target instanceof LivingEntity
            && target != entity
            && target.m_6084_()
            && AutoTargetSelection.resolveCandidate(
                target,
                () -> LogicAttackProcedure.execute(world, entity, target)
            );
    }

    private static boolean isHandled(@Nullable Entity entity) {
        return entity instanceof Player && entity.getPersistentData().m_128459_("skill") == SKILL_ID;
    }

    private static boolean hasTarget(@Nullable Entity entity) {
        return entity != null && !entity.getPersistentData().m_128461_(KEY_TARGET_UUID).isBlank();
    }

    private static void clearTarget(@Nullable Entity entity) {
        if (entity != null) {
            entity.getPersistentData().m_128473_(KEY_TARGET_UUID);
        }
    }
}
