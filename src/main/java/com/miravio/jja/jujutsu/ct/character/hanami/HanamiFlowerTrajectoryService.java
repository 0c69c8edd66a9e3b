package com.miravio.jja.jujutsu.ct.character.hanami;

import com.miravio.jja.combat.targeting.LookTargeting;
import com.miravio.jja.world.jjc.entity.JjcEntityType;
import com.miravio.jja.world.jjc.entity.JjcEntityTypes;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Resolves the inputs for THE FLOWER's projectile trajectory:
 * target selection, steep and shallow ground hits, the target-reached
 * sweep, the step-climb collision rules, and the ground travel phase.
 *
 * <p>The calculus stays in {@code HanamiFlowerPhysics}; this class wires
 * it to the world.</p>
 */
final class HanamiFlowerTrajectoryService {
    /**
     * Look-targeting reach in blocks for picking the endpoint.
     */
    private static final double MAX_REACH = 48.0;
    private static final double TRAVEL_SPEED = 1.0;
    /**
     * Squared so it compares directly with squared distances; 0.75 * 0.75 = 0.5625, a 0.75-block
     * radius.
     */
    private static final double TARGET_REACHED_RADIUS_SQUARED = 0.75 * 0.75;
    /** Lifts ground-travel starts/frames off the block face so they never clip the surface. */
    private static final double GROUND_CLEARANCE = 0.05;

    private HanamiFlowerTrajectoryService() {
    }

    /**
     * Resolves where the projectile flies and where its roots will spawn.
     *
     * @param level the world level
     * @param owner the charging carrier
     * @return the resolved endpoint
     */
    static Endpoint resolveEndpoint(ServerLevel level, Entity owner) {
        // Only entities passing isEndpointCandidate can become the endpoint, so spawned roots and
        // spectators are never targeted.
        LookTargeting.LookTarget lookTarget = LookTargeting.resolveNearestReferenceTarget(
                level,
                owner,
                MAX_REACH,
                HanamiFlowerTrajectoryService::isEndpointCandidate
        );
        LookTargeting.EntityHit<Entity> entityHit = lookTarget.entityHit();
        // With no entity hit, the block end of the look ray becomes the center.
        Vec3 center = entityHit == null ? lookTarget.blockEnd() : entityHit.center();
        // Charge comes from the held ticks stored on the owner, so it also scales how deep the
        // roots sit.
        double charge = HanamiFlowerPhysics.chargeForHeldTicks(
                EntityPersistentData.get(owner, HanamiEntityData.FLOWER_HELD_TICKS).intValue()
        );
        Vec3 rootGround = resolveRootSpawnPosition(level, center, charge);
        Rotation rootRotation = resolveRootRotation(owner, center);
        return new Endpoint(center, rootGround, rootRotation.yaw, rootRotation.pitch);
    }

    /**
     * @return the initial phase-1 velocity from the carrier toward the center
     */
    static Vec3 initialVelocity(Vec3 origin, Vec3 center) {
        Vec3 delta = center.m_82546_(origin);
        // Coincident points give zero velocity instead of a direction; otherwise speed is always
        // TRAVEL_SPEED.
        return delta.m_82556_() < 1.0E-6
                ? Vec3.f_82478_
                : delta.m_82541_().m_82490_(TRAVEL_SPEED);
    }

    /**
     * @return the phase-2 starting position just above the projectile
     */
    static Vec3 travelStart(Entity projectile) {
        return new Vec3(projectile.m_20185_(), projectile.m_20186_() + GROUND_CLEARANCE, projectile.m_20189_());
    }

    /**
     * Whether the projectile has reached the resolved target this segment.
     */
    static boolean isTargetReached(Vec3 previous, Vec3 next, Vec3 center) {
        // Tests the whole segment, not just its end, so a projectile that passes the center
        // between ticks still counts. Example: previous (0,0,0), next (2,0,0), center (1,0.5,0)
        // gives 0.25, which is within range, though both ends are about 1.12 away.
        return distanceToSegmentSqr(center, previous, next) <= TARGET_REACHED_RADIUS_SQUARED;
    }

    /** @return {@code true} when the hit is on a top face and the impact is steep */
    static boolean isSteepGroundHit(BlockHitResult hit, Vec3 velocity) {
        return hit.m_82434_() == Direction.UP
                && HanamiFlowerPhysics.isSteepGroundImpact(velocity);
    }

    /**
     * Excludes steep impacts, so a top-face hit is never both steep and shallow; a rising top-face
     * hit that is not steep is neither.
     */
    static boolean isShallowGroundHit(BlockHitResult hit, Vec3 velocity) {
        return hit.m_82434_() == Direction.UP
                && velocity.f_82480_ <= 0.0
                && !HanamiFlowerPhysics.isSteepGroundImpact(velocity);
    }

    /**
     * Resolves a step-climb hop, or reports it blocked.
     *
     * @return the climb result
     */
    static StepClimbResult resolveStepClimb(
            ServerLevel level,
            Entity projectile,
            Vec3 previous,
            Vec3 velocity,
            BlockHitResult hit
    ) {
        // Top-face hits are ground contact for the steep and shallow checks, never a step.
        if (hit.m_82434_() == Direction.UP) {
            return StepClimbResult.blocked();
        }
        // The hop needs the block directly above the hit block to have an empty collision shape.
        BlockPos stepPos = hit.m_82425_().m_7494_();
        if (!isStepSpaceClear(level, stepPos)) {
            return StepClimbResult.blocked();
        }

        Vec3 climbDelta = HanamiFlowerPhysics.reduceStepClimbVelocity(velocity);
        // Retries the reduced move one block higher; any block hit on that raised path blocks the
        // climb.
        Vec3 from = previous.m_82520_(0.0, 1.0, 0.0);
        Vec3 to = from.m_82549_(climbDelta);
        BlockHitResult upperHit = level.m_45547_(new ClipContext(
                from,
                to,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                projectile
        ));
        if (upperHit.m_6662_() != HitResult.Type.MISS) {
            return StepClimbResult.blocked();
        }
        return new StepClimbResult(true, to, climbDelta);
    }

    static Vec3 groundTravelPosition(Vec3 hit) {
        return new Vec3(hit.f_82479_, hit.f_82480_ + GROUND_CLEARANCE, hit.f_82481_);
    }

    /**
     * @return whether the block just beneath the position is not air
     */
    static boolean hasGroundSupport(Level level, Vec3 position) {
        // Samples 0.1 below, so a point lifted by GROUND_CLEARANCE (0.05) still reads the block it
        // rests on.
        BlockPos below = BlockPos.m_274561_(position.f_82479_, position.f_82480_ - 0.1, position.f_82481_);
        return !level.m_8055_(below).m_60795_();
    }

    static boolean isEndpointCandidate(Entity candidate) {
        return candidate instanceof LivingEntity
                && candidate.m_6084_()
                && candidate.m_6087_()
                && !candidate.m_5833_()
                && !isRootEntity(candidate);
    }

    static Vec3 resolveRootSpawnPosition(Level level, Vec3 center, double charge) {
        Vec3 groundCenter = findNearestGround(level, center);
        double offset = HanamiFlowerRootProperties.undergroundOffset(charge);
        // Roots start below the ground surface by a charge-dependent offset.
        return new Vec3(groundCenter.f_82479_, groundCenter.f_82480_ - offset, groundCenter.f_82481_);
    }

    private static double distanceToSegmentSqr(Vec3 point, Vec3 start, Vec3 end) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = segment.m_82556_();
        // A near-zero segment falls back to plain point distance and avoids dividing by its
        // length.
        if (lengthSqr < 1.0E-6) {
            return point.m_82557_(start);
        }
        // Clamping t to [0, 1] keeps the closest point on the segment rather than on the infinite
        // line.
        double t = Mth.m_14008_(point.m_82546_(start).m_82526_(segment) / lengthSqr, 0.0, 1.0);
        return point.m_82557_(start.m_82549_(segment.m_82490_(t)));
    }

    private static boolean isStepSpaceClear(Level level, BlockPos pos) {
        return level.m_8055_(pos).m_60812_(level, pos).m_83281_();
    }

    private static boolean isRootEntity(@Nullable Entity entity) {
        return entity != null && (entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_1)
                || entity.m_6095_() == JjcEntityTypes.get(JjcEntityType.WOODEN_SPEAR_2));
    }

    private static Vec3 findNearestGround(Level level, Vec3 position) {
        // Keeps the scan start inside the world's height range.
        int startY = Mth.m_14045_(
                Mth.m_14107_(position.f_82480_),
                level.m_141937_() + 1,
                level.m_151558_() - 1
        );
        // Scans down; the first non-air block under y puts the ground at y. If none is found, the
        // original position is returned.
        for (int y = startY; y > level.m_141937_(); y--) {
            BlockPos below = BlockPos.m_274561_(position.f_82479_, y - 1.0, position.f_82481_);
            if (!level.m_8055_(below).m_60795_()) {
                return new Vec3(position.f_82479_, y, position.f_82481_);
            }
        }
        return position;
    }

    private static Rotation resolveRootRotation(Entity owner, Vec3 center) {
        double dx = center.f_82479_ - owner.m_20185_();
        double dz = center.f_82481_ - owner.m_20189_();
        // Degrees minus 90, e.g. dx = 0, dz = 1 gives 90 - 90 = 0. A center straight above or
        // below the owner keeps the owner's own yaw.
        float yaw = dx * dx + dz * dz > 1.0E-6
                ? (float) (Mth.m_14136_(dz, dx) * 180.0 / Math.PI - 90.0)
                : owner.m_146908_();
        // Pitch is always -60, whatever the target height.
        return new Rotation(yaw, -60.0F);
    }

    /**
     * Result of resolving the shoot-time endpoint and root placement.
     *
     * @param center resolved in-flight endpoint (entity center or block hit)
     * @param rootGround grounded root spawn position
     * @param yaw root yaw in degrees
     * @param pitch root pitch in degrees
     */
    record Endpoint(Vec3 center, Vec3 rootGround, float yaw, float pitch) {
    }

    /**
     * Step-climb resolution result.
     *
     * @param climbed whether the projectile hopped onto the ledge
     * @param next the adjusted flight position
     * @param velocity the adjusted flight velocity for this segment
     */
    record StepClimbResult(boolean climbed, Vec3 next, Vec3 velocity) {
        /**
         * Zero vectors only; callers must check climbed before using next or velocity.
         */
        private static StepClimbResult blocked() {
            return new StepClimbResult(false, Vec3.f_82478_, Vec3.f_82478_);
        }
    }

    private record Rotation(float yaw, float pitch) {
    }
}
