/*
 * Picks which entity an owner is aiming at or standing near, using block ray clips, bounding-box
 * tests and entity queries on the level. The two resolve methods first cast a ray from the owner's
 * eye along an aim or view direction and cut it short at the first block outline, ignoring fluids.
 * They then search for entities either along that shortened ray or around a reference point. Every
 * finder follows one pattern: query entities in a coarse box, excluding the owner and filtering
 * with the caller's predicate, test each against a precise shape, and keep the winner chosen by
 * isBetterHit. All state is local to each call.
 */
package com.miravio.jja.feature.combat.targeting;

import java.util.Optional;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class LookTargetingService {
    /**
     * Tolerance for distance comparisons and zero-length vector checks. It lets hits within a
     * millionth of a block of the limit still count.
     */
    private static final double EPSILON = 1.0E-6D;

    private LookTargetingService() {
    }

    public static LookTarget resolveLookTarget(Level level,
                                               Entity owner,
                                               double reach,
                                               double hitboxInflate,
                                               Predicate<? super Entity> candidatePredicate,
                                               boolean preferMobTarget) {
        // Eye position at full partial tick, so the ray starts where the owner sees from rather
        // than at its feet.
        Vec3 start = owner.m_20299_(1.0F);
        Vec3 direction = resolveAimDirection(owner, start, preferMobTarget);
        // Direction is unit length, so scaling it by reach puts the intended end exactly reach
        // blocks from the eye.
        Vec3 intendedEnd = start.m_82549_(direction.m_82490_(reach));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                start,
                intendedEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                owner
        ));
        // On a miss the ray keeps its full length; otherwise it stops at the block hit point.
        // Entities behind that block are then excluded by the blockDistance test in
        // findRayEntityHit.
        Vec3 blockEnd = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEnd : blockHit.m_82450_();
        @Nullable EntityHit<Entity> entityHit =
                findRayEntityHit(level, owner, start, blockEnd, hitboxInflate, candidatePredicate);
        // resolvedPosition is where the ray struck the entity's inflated box, or the block end
        // when no entity was hit.
        return new LookTarget(start, blockEnd, entityHit, entityHit == null ? blockEnd : entityHit.location());
    }

    public static LookTarget resolveNearestReferenceTarget(Level level,
                                                           Entity owner,
                                                           double reach,
                                                           Predicate<? super Entity> candidatePredicate) {
        Vec3 start = owner.m_20299_(1.0F);
        // Always uses the view direction, never a mob's current target.
        Vec3 direction = resolveViewDirection(owner);
        Vec3 intendedEnd = start.m_82549_(direction.m_82490_(reach));
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
                start,
                intendedEnd,
                ClipContext.Block.OUTLINE,
                ClipContext.Fluid.NONE,
                owner
        ));
        Vec3 blockEnd = blockHit.m_6662_() == HitResult.Type.MISS ? intendedEnd : blockHit.m_82450_();
        // The search centres on the block hit point. On a miss it centres on the owner's feet
        // position, not on the ray end, so an unobstructed look falls back to the entity nearest
        // the owner within reach.
        Vec3 reference = blockHit.m_6662_() == HitResult.Type.MISS ? owner.m_20182_() : blockEnd;
        @Nullable EntityHit<Entity> entityHit =
                findNearestEntityAroundReference(level, owner, reference, reach, candidatePredicate);
        // Unlike resolveLookTarget, the resolved position here is the hit entity's centre.
        return new LookTarget(start, blockEnd, entityHit, entityHit == null ? blockEnd : entityHit.center());
    }

    @Nullable
    public static EntityHit<Entity> findRayEntityHit(Level level,
                                                     Entity owner,
                                                     Vec3 start,
                                                     Vec3 end,
                                                     double hitboxInflate,
                                                     Predicate<? super Entity> candidatePredicate) {
        double blockDistance = start.m_82554_(end);
        // The owner's box, stretched along the ray and grown by at least one block, bounds every
        // candidate the ray can reach.
        AABB searchBox = owner.m_20191_()
                .m_82369_(end.m_82546_(start))
                .m_82400_(Math.max(1.0D, hitboxInflate));
        EntityHit<Entity> nearest = null;
        for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate)) {
            // Each candidate box grows by the larger of its pick radius and hitboxInflate.
            AABB hitBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), hitboxInflate));
            // If the eye is already inside a box, the hit is placed at the start with distance
            // zero; otherwise the segment's first entry point into the box is used.
            Vec3 hitLocation = hitBox.m_82390_(start)
                    ? start
                    : hitBox.m_82371_(start, end).orElse(null);
            // Drops misses and hits lying past the block end. For example, with a wall 5 blocks
            // away, an entity entered at 5.2 is skipped, while one entered at 5.0000005 is kept by
            // the epsilon.
            if (hitLocation == null || start.m_82554_(hitLocation) >= blockDistance + EPSILON) {
                continue;
            }
            EntityHit<Entity> hit = new EntityHit<>(candidate, hitLocation, entityCenter(candidate), start.m_82554_(hitLocation));
            if (isBetterHit(hit, nearest, start)) {
                nearest = hit;
            }
        }
        return nearest;
    }

    @Nullable
    public static EntityHit<Entity> findNearestEntityInReach(Level level,
                                                             Entity owner,
                                                             double reach,
                                                             double hitboxInflate,
                                                             Predicate<? super Entity> candidatePredicate) {
        Vec3 start = owner.m_20299_(1.0F);
        double reachSqr = reach * reach;
        // A cube around the eye with half-side reach plus at least one block, large enough to
        // include any box whose nearest point is within reach.
        AABB searchBox = new AABB(start, start).m_82400_(reach + Math.max(1.0D, hitboxInflate));
        EntityHit<Entity> nearest = null;
        for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate)) {
            AABB hitBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), hitboxInflate));
            double distanceSqr = distanceToBoxSqr(hitBox, start);
            // The test compares squared distances, so a reach of 3 accepts boxes up to 9 plus
            // epsilon in squared distance without taking a square root per candidate.
            if (distanceSqr > reachSqr + EPSILON) {
                continue;
            }
            // For a box containing the eye, the closest point is the eye itself and the distance
            // is zero.
            Vec3 hitLocation = closestPoint(hitBox, start);
            EntityHit<Entity> hit = new EntityHit<>(candidate, hitLocation, entityCenter(candidate), Math.sqrt(distanceSqr));
            if (isBetterHit(hit, nearest, start)) {
                nearest = hit;
            }
        }
        return nearest;
    }

    @Nullable
    public static EntityHit<Entity> findTouchingEntityAroundSegment(Level level,
                                                                    Entity owner,
                                                                    Vec3 start,
                                                                    Vec3 end,
                                                                    double touchRadius,
                                                                    Predicate<? super Entity> candidatePredicate) {
        AABB searchBox = new AABB(start, end).m_82400_(touchRadius);
        EntityHit<Entity> nearest = null;
        for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate)) {
            // Grows each box by its pick radius, never a negative one, plus touchRadius. A segment
            // passing within touchRadius of the real box therefore counts as touching it.
            AABB touchBox = candidate.m_20191_().m_82400_(Math.max(candidate.m_6143_(), 0.0D) + touchRadius);
            // A start point already inside the grown box counts as a hit at distance zero;
            // otherwise the first entry point along the segment is taken.
            Optional<Vec3> clipped = touchBox.m_82390_(start)
                    ? Optional.of(start)
                    : touchBox.m_82371_(start, end);
            if (clipped.isEmpty()) {
                continue;
            }
            Vec3 hitLocation = clipped.get();
            EntityHit<Entity> hit = new EntityHit<>(candidate, hitLocation, entityCenter(candidate), start.m_82554_(hitLocation));
            if (isBetterHit(hit, nearest, start)) {
                nearest = hit;
            }
        }
        return nearest;
    }

    @Nullable
    public static EntityHit<Entity> findNearestEntityAroundReference(Level level,
                                                                     Entity owner,
                                                                     Vec3 reference,
                                                                     double radius,
                                                                     Predicate<? super Entity> candidatePredicate) {
        double radiusSqr = radius * radius;
        // A box of half-side radius is only a coarse filter; the squared centre distance below
        // trims its corners to a sphere.
        AABB searchBox = new AABB(reference, reference).m_82400_(radius);
        EntityHit<Entity> nearest = null;
        for (Entity candidate : level.m_6249_(owner, searchBox, candidatePredicate)) {
            Vec3 center = entityCenter(candidate);
            double distanceSqr = center.m_82557_(reference);
            if (distanceSqr > radiusSqr + EPSILON) {
                continue;
            }
            // Location and centre are the same point here, and ranking is done against the
            // reference point rather than the eye.
            EntityHit<Entity> hit = new EntityHit<>(candidate, center, center, Math.sqrt(distanceSqr));
            if (isBetterHit(hit, nearest, reference)) {
                nearest = hit;
            }
        }
        return nearest;
    }

    /**
     * Returns false for a null target. Otherwise it uses the same inflation rule and start-inside
     * case as findRayEntityHit, but ignores blocks.
     */
    public static boolean intersectsLookSegment(Vec3 start, Vec3 end, Entity target, double hitboxInflate) {
        if (target == null) {
            return false;
        }
        AABB targetBox = target.m_20191_().m_82400_(Math.max(target.m_6143_(), hitboxInflate));
        return targetBox.m_82390_(start) || targetBox.m_82371_(start, end).isPresent();
    }

    public static Vec3 resolveAimDirection(Entity owner, Vec3 start, boolean preferMobTarget) {
        // Aims at a mob's current target centre only when asked to. If that centre coincides with
        // the start, the view direction is used instead.
        if (preferMobTarget && owner instanceof Mob mob && mob.m_5448_() != null) {
            Vec3 toTarget = entityCenter(mob.m_5448_()).m_82546_(start);
            if (toTarget.m_82556_() > EPSILON) {
                return toTarget.m_82541_();
            }
        }
        Vec3 view = owner.m_20252_(1.0F);
        // A near-zero view vector falls back to the horizontal yaw direction, so the result is
        // always a unit vector.
        return view.m_82556_() > EPSILON ? view.m_82541_() : yawDirection(owner);
    }

    public static Vec3 resolveViewDirection(Entity owner) {
        Vec3 view = owner.m_20252_(1.0F);
        return view.m_82556_() > EPSILON ? view.m_82541_() : yawDirection(owner);
    }

    public static Vec3 yawDirection(Entity owner) {
        // Adding 90 degrees maps yaw onto the unit circle: yaw 0 gives cos 90° and sin 90°, which
        // is direction (0, 0, 1), and yaw 90 gives (-1, 0, 0).
        double yaw = Math.toRadians(owner.m_146908_() + 90.0F);
        return new Vec3(Math.cos(yaw), 0.0D, Math.sin(yaw)).m_82541_();
    }

    public static Vec3 entityCenter(Entity entity) {
        // Entity position is at its feet, so half the box height is added to reach the vertical
        // middle.
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    public static double distanceToBoxSqr(AABB box, Vec3 point) {
        if (box.m_82390_(point)) {
            return 0.0D;
        }
        // Per axis, the gap is zero inside the slab, otherwise the distance to the nearer face.
        // With minX 0, maxX 1 and point x 3, dx is max(max(-3, 0), 2), which is 2.
        double dx = Math.max(Math.max(box.f_82288_ - point.f_82479_, 0.0D), point.f_82479_ - box.f_82291_);
        double dy = Math.max(Math.max(box.f_82289_ - point.f_82480_, 0.0D), point.f_82480_ - box.f_82292_);
        double dz = Math.max(Math.max(box.f_82290_ - point.f_82481_, 0.0D), point.f_82481_ - box.f_82293_);
        return dx * dx + dy * dy + dz * dz;
    }

    public static Vec3 closestPoint(AABB box, Vec3 point) {
        // Clamping each coordinate into the box's range gives the nearest point on or inside the
        // box.
        return new Vec3(
                Mth.m_14008_(point.f_82479_, box.f_82288_, box.f_82291_),
                Mth.m_14008_(point.f_82480_, box.f_82289_, box.f_82292_),
                Mth.m_14008_(point.f_82481_, box.f_82290_, box.f_82293_)
        );
    }

    /**
     * Ranks hits first by distance, then by squared centre distance to start, then by lower entity
     * id. Each step treats differences within epsilon as ties, so the choice does not depend on
     * query order.
     */
    private static boolean isBetterHit(EntityHit<Entity> candidate, @Nullable EntityHit<Entity> current, Vec3 start) {
        if (current == null) {
            return true;
        }
        if (candidate.distance() < current.distance() - EPSILON) {
            return true;
        }
        if (candidate.distance() > current.distance() + EPSILON) {
            return false;
        }
        double candidateCenterDistance = candidate.center().m_82557_(start);
        double currentCenterDistance = current.center().m_82557_(start);
        if (candidateCenterDistance < currentCenterDistance - EPSILON) {
            return true;
        }
        if (candidateCenterDistance > currentCenterDistance + EPSILON) {
            return false;
        }
        return candidate.entity().m_19879_() < current.entity().m_19879_();
    }

    /**
     * blockEnd is where the ray stopped, entityHit is null when no entity matched, and
     * resolvedPosition is the point the caller should act on.
     */
    public record LookTarget(Vec3 start,
                             Vec3 blockEnd,
                             @Nullable EntityHit<Entity> entityHit,
                             Vec3 resolvedPosition) {
    }

    /**
     * location is the point where the hit shape was struck, center is the entity's mid-height
     * point, and distance is measured from the search start or reference.
     */
    public record EntityHit<T extends Entity>(T entity, Vec3 location, Vec3 center, double distance) {
    }
}
