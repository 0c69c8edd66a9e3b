/*
 * Public facade over LookTargetingService for finding what an entity is looking at or is near: a
 * look-ray target, a nearest reference target, the nearest entity in reach, or an entity touching
 * a segment, plus helpers for a yaw direction and an entity's center. Every method forwards its
 * arguments unchanged, so reach, hitbox inflation and predicate handling are decided by the
 * service.
 */
package com.miravio.jja.combat.targeting;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class LookTargeting {

    private LookTargeting() {
    }

    public static LookTarget resolveLookTarget(Level level, Entity owner, double reach, double hitboxInflate,
            Predicate<? super Entity> candidatePredicate, boolean preferMobTarget) {
        return LookTargetingService.resolveLookTarget(level, owner, reach, hitboxInflate, candidatePredicate,
                preferMobTarget);
    }

    public static LookTarget resolveNearestReferenceTarget(Level level, Entity owner, double reach,
            Predicate<? super Entity> candidatePredicate) {
        return LookTargetingService.resolveNearestReferenceTarget(level, owner, reach, candidatePredicate);
    }

    @Nullable
    public static EntityHit<Entity> findNearestEntityInReach(Level level, Entity owner,
            double reach, double hitboxInflate, Predicate<? super Entity> candidatePredicate) {
        return LookTargetingService.findNearestEntityInReach(level, owner, reach, hitboxInflate, candidatePredicate);
    }

    @Nullable
    public static EntityHit<Entity> findTouchingEntityAroundSegment(Level level, Entity owner,
            Vec3 start, Vec3 end, double touchRadius, Predicate<? super Entity> candidatePredicate) {
        return LookTargetingService.findTouchingEntityAroundSegment(level, owner, start, end, touchRadius,
                candidatePredicate);
    }

    public static Vec3 yawDirection(Entity owner) {
        return LookTargetingService.yawDirection(owner);
    }

    public static Vec3 entityCenter(Entity entity) {
        return LookTargetingService.entityCenter(entity);
    }

    public record EntityHit<T extends Entity>(T entity, Vec3 location, Vec3 center, double distance) {
    }

    /**
     * Combined look result: the ray start, its end against blocks, an optional entity hit and one
     * resolved position.
     */
    public record LookTarget(Vec3 start, Vec3 blockEnd, @Nullable EntityHit<Entity> entityHit, Vec3 resolvedPosition) {
    }
}
