/*
 * Picks a teleport destination along the player's look direction on the server. resolveTarget
 * first limits the distance to how far chunks stay loaded, then clips a ray from the eyes. On a
 * block hit it maps the hit to a feet position and walks back horizontally toward the player until
 * a probe passes the safety check; with no hit it tries the point at the full loaded distance.
 * Safety means the target chunk is loaded and the player's box, shifted to the target, passes the
 * level's collision test. The vector helpers take the safety and loaded checks as predicates.
 */
package com.miravio.jja.jujutsu.ct.character.gojo;

import java.util.Objects;
import java.util.function.DoublePredicate;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

final class GojoTeleportTargeting {
    private static final double LOADED_SCAN_STEP = 1.0D;
    private static final double MIN_VECTOR_LENGTH_SQR = 1.0E-6D;

    private GojoTeleportTargeting() {
    }

    static @Nullable Vec3 resolveTarget(ServerLevel level, ServerPlayer player, Vec3 eyePos, Vec3 look, double distance) {
        // A non-positive result means the first sample or the requested distance is unloaded or
        // zero, so there is no target.
        double loadedDistance = resolveLoadedDistance(level, eyePos, look, distance);
        if (loadedDistance <= 0.0D) {
            return null;
        }

        Vec3 clipEnd = eyePos.m_82549_(look.m_82490_(loadedDistance));
        Vec3 playerFeet = player.m_20182_();
        // Clips against collision shapes only and ignores fluids, so the ray passes through water.
        BlockHitResult blockHit = level.m_45547_(new ClipContext(
           eyePos,
           clipEnd,
           ClipContext.Block.COLLIDER,
           ClipContext.Fluid.NONE,
           player
        ));

        if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
            return resolveBlockHitTarget(playerFeet, eyePos, look, blockHit, candidate -> isSafePosition(level, player, candidate));
        }

        // The fallback offsets the feet, not the eyes, keeping the player's height; it is dropped
        // if it equals the current position or fails the safety check.
        Vec3 fallbackTarget = playerFeet.m_82549_(look.m_82490_(loadedDistance));
        return isCurrentPosition(playerFeet, fallbackTarget) || !isSafePosition(level, player, fallbackTarget) ? null : fallbackTarget;
    }

    static @Nullable Vec3 resolveBlockHitTarget(Vec3 playerFeet, Vec3 eyePos, Vec3 look, BlockHitResult blockHit, Predicate<Vec3> safePredicate) {
        Vec3 originFeet = resolveBlockHitFeetPosition(playerFeet, eyePos, look, blockHit);
        Vec3 retraceStep = resolveBackStep(look, blockHit.m_82434_());
        return resolveBacktrackedTarget(playerFeet, originFeet, retraceStep, safePredicate);
    }

    /**
     * A top-face hit puts the feet one block above the hit block at the hit's x and z; for other
     * faces the eye-to-hit distance is replayed from the feet along the look vector.
     */
    static Vec3 resolveBlockHitFeetPosition(Vec3 playerFeet, Vec3 eyePos, Vec3 look, BlockHitResult blockHit) {
        Vec3 hitPos = blockHit.m_82450_();
        if (blockHit.m_82434_() == Direction.UP) {
            return new Vec3(hitPos.f_82479_, blockHit.m_82425_().m_123342_() + 1.0D, hitPos.f_82481_);
        }
        return playerFeet.m_82549_(look.m_82490_(hitPos.m_82554_(eyePos)));
    }

    static Vec3 resolveBackStep(Vec3 look, Direction face) {
        // Reverses the horizontal part of the look and scales it to length one; e.g. look (0.6,
        // -0.8, 0) gives (-1, 0, 0). When looking straight up or down it uses the hit face's
        // horizontal normal instead, which is non-zero only for side faces.
        Vec3 horizontalLookStep = new Vec3(-look.f_82479_, 0.0D, -look.f_82481_);
        if (horizontalLookStep.m_82556_() > MIN_VECTOR_LENGTH_SQR) {
            return horizontalLookStep.m_82541_();
        }

        Vec3 faceNormal = Vec3.m_82528_(face.m_122436_());
        Vec3 horizontalFaceStep = new Vec3(faceNormal.f_82479_, 0.0D, faceNormal.f_82481_);
        return horizontalFaceStep.m_82556_() > MIN_VECTOR_LENGTH_SQR ? horizontalFaceStep.m_82541_() : Vec3.f_82478_;
    }

    static @Nullable Vec3 resolveBacktrackedTarget(Vec3 playerFeet, Vec3 originFeet, Vec3 retraceStep, Predicate<Vec3> safePredicate) {
        // Probes run from step 0, the origin itself, to the floor of the horizontal gap, one block
        // apart; e.g. a gap of 3.7 tries four points. The first probe that is not the current spot
        // and passes the predicate wins.
        int maxSteps = resolveBacktrackSteps(playerFeet, originFeet, retraceStep);
        for (int step = 0; step <= maxSteps; step++) {
            Vec3 probePos = originFeet.m_82549_(retraceStep.m_82490_(step));
            if (!isCurrentPosition(playerFeet, probePos) && safePredicate.test(probePos)) {
                return probePos;
            }
        }
        return null;
    }

    static int resolveBacktrackSteps(Vec3 playerFeet, Vec3 originFeet, Vec3 retraceStep) {
        // A near-zero step would make every probe identical, so only the origin is tried.
        if (retraceStep.m_82556_() <= MIN_VECTOR_LENGTH_SQR) {
            return 0;
        }
        return (int)Math.floor(horizontalDistance(playerFeet, originFeet));
    }

    static double horizontalDistance(Vec3 first, Vec3 second) {
        double dx = first.f_82479_ - second.f_82479_;
        double dz = first.f_82481_ - second.f_82481_;
        return Math.sqrt(dx * dx + dz * dz);
    }

    static boolean isCurrentPosition(Vec3 playerFeet, Vec3 candidate) {
        // Within 0.001 blocks (a squared distance of 1e-6) counts as the same spot.
        return playerFeet.m_82557_(candidate) <= MIN_VECTOR_LENGTH_SQR;
    }

    static boolean isSafePosition(ServerLevel level, ServerPlayer player, Vec3 targetFeet) {
        if (!isChunkLoaded(level, targetFeet)) {
            return false;
        }
        // The current hitbox is moved by the difference between the target and the current feet,
        // so the test uses the player's real size at the destination.
        AABB targetBox = player.m_20191_();
        Vec3 moveVec = targetFeet.m_82546_(player.m_20182_());
        targetBox = targetBox.m_82383_(moveVec);
        return level.m_45756_(player, Objects.requireNonNull(targetBox));
    }

    static double resolveLoadedDistance(ServerLevel level, Vec3 eyePos, Vec3 look, double maxDistance) {
        return resolveLoadedDistance(
            maxDistance,
            distance -> isChunkLoaded(level, eyePos.m_82549_(look.m_82490_(distance)))
        );
    }

    /**
     * Walks outward in 1-block steps and returns the last loaded distance before the first
     * unloaded sample; if all are loaded, maxDistance itself is checked last. E.g. a max of 5.5
     * with loading ending after 3 samples 1, 2, 3, fails at 4 and returns 3.
     */
    static double resolveLoadedDistance(double maxDistance, DoublePredicate isChunkLoaded) {
        if (maxDistance <= 0.0D) {
            return 0.0D;
        }

        double lastLoadedDistance = 0.0D;
        for (double distance = LOADED_SCAN_STEP; distance < maxDistance; distance += LOADED_SCAN_STEP) {
            if (!isChunkLoaded.test(distance)) {
                return lastLoadedDistance;
            }
            lastLoadedDistance = distance;
        }

        return isChunkLoaded.test(maxDistance) ? maxDistance : lastLoadedDistance;
    }

    private static boolean isChunkLoaded(ServerLevel level, Vec3 position) {
        // Only x and z pick the chunk, so y comes from a fixed level value; shifting right by 4
        // turns block coordinates into chunk coordinates, e.g. x = -1 gives chunk -1.
        BlockPos samplePos = BlockPos.m_274561_(position.f_82479_, level.m_141937_(), position.f_82481_);
        return level.m_7726_().m_5563_(samplePos.m_123341_() >> 4, samplePos.m_123343_() >> 4);
    }
}
