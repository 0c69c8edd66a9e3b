/*
 * Computes which cells around a rounded center should be built on one tick of a domain's
 * expansion, and returns them as offsets from that center. collectProgressive keeps the cells that
 * lie inside the domain ball of radius + 0.5 and also inside a spherical band of thickness speed
 * around the pattern anchor. collectCompleted keeps the whole ball. resolve wraps the progressive
 * case in a one-entry static cache keyed by the request's shape. Both collectors clip Y to the
 * world build height -64..319.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * 领域本体建造阶段的规划层。
 * <p>
 * 这一层只回答“当前帧建造目标是什么”，不直接处理方块落地或实体托举。
 * 它的产物是一份可直接 apply 的 {@link BuildPlan}，供执行服务消费。
 */
final class DomainBarrierBuildPlanner {
    /**
     * Holds only the most recently computed progressive plan. Any request with a different key
     * overwrites it, so alternating requests with different keys recompute the plan every time.
     */
    @Nullable
    private static CachedBuildPlan cachedBuildPlan;

    private DomainBarrierBuildPlanner() {}

    static PlanResolution resolve(BuildRequest request) {
        // The key stores the pattern anchor as an offset from the rounded center. Every X/Z test
        // in collectProgressive depends only on differences from the center, so a plan of offsets
        // stays valid when the center moves horizontally. Absolute Y is kept because the -64..319
        // clamp depends on it.
        PlanKey key = new PlanKey(
                request.centerRoundY(),
                (int) Math.round(request.patternAnchor().f_82479_) - request.centerRoundX(),
                (int) Math.round(request.patternAnchor().f_82480_) - request.centerRoundY(),
                (int) Math.round(request.patternAnchor().f_82481_) - request.centerRoundZ(),
                request.radius(),
                request.progressRadius(),
                request.speed());
        CachedBuildPlan cached = DomainBarrierBuildPlanner.cachedBuildPlan;
        if (cached != null && cached.key().equals(key)) {
            // A hit returns the very same plan instance to every caller. Plans are built with
            // List.copyOf, so callers cannot modify a list that later requests will reuse.
            return new PlanResolution(cached.plan(), true);
        }
        BuildPlan plan = collectProgressive(request.center(), request.patternAnchor(), request.radius(), request.progressRadius(),
                request.speed());
        DomainBarrierBuildPlanner.cachedBuildPlan = new CachedBuildPlan(key, plan);
        return new PlanResolution(plan, false);
    }

    /**
     * Keeps a cell when its squared distance to the rounded center is below (radius + 0.5)² and
     * its squared distance to the rounded pattern anchor lies in [(progressRadius - speed)²,
     * progressRadius²]. Null vectors, or a radius that makes loopNum zero or negative, give an
     * empty plan.
     */
    static BuildPlan collectProgressive(Vec3 center, Vec3 patternAnchor, double radius, double progressRadius, double speed) {
        // loopNum is the number of positions per axis. Radius 3 gives round(7.0) = 7 positions,
        // from cx-3 to cx+3. A fractional radius such as 2.5 gives 6 positions at half-block
        // coordinates.
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        if (center == null || patternAnchor == null || loopNum <= 0) {
            return new BuildPlan(List.of());
        }

        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        int patternRoundX = (int) Math.round(patternAnchor.f_82479_);
        int patternRoundY = (int) Math.round(patternAnchor.f_82480_);
        int patternRoundZ = (int) Math.round(patternAnchor.f_82481_);

        double xStart = centerRoundX - radius;
        double yStart = centerRoundY - radius;
        double zStart = centerRoundZ - radius;
        // Each axis range trims loop indices that cannot pass the later distance tests, so large
        // domains do not scan the full cube.
        AxisRange xRange = resolveAxisRange(xStart, loopNum, centerRoundX, patternRoundX, radius, progressRadius, null, null);
        // Y 轴额外限制在世界建造高度 [-64, 319] 内
        AxisRange yRange = resolveAxisRange(yStart, loopNum, centerRoundY, patternRoundY, radius, progressRadius,
                -64.0, 319.0);
        AxisRange zRange = resolveAxisRange(zStart, loopNum, centerRoundZ, patternRoundZ, radius, progressRadius, null, null);
        if (xRange.isEmpty() || yRange.isEmpty() || zRange.isEmpty()) {
            return new BuildPlan(List.of());
        }

        // With progressRadius 5 and speed 2 the accepted band is 9..25 in squared blocks. For
        // radius 3, radiusSq is 3.5² = 12.25, so offset (3,0,0) with 9 passes and (3,2,0) with 13
        // is rejected.
        double progressRadiusSq = progressRadius * progressRadius;
        double progressRadiusSpeedSq = progressRadius - speed;
        progressRadiusSpeedSq *= progressRadiusSpeedSq;
        double radiusSq = (radius + 0.5) * (radius + 0.5);

        List<CandidateCell> cells = new ArrayList<>();
        for (int xIdx = xRange.minIndex(); xIdx <= xRange.maxIndex(); xIdx++) {
            double xPos = xStart + xIdx;
            double dx = centerRoundX - xPos;
            double xDistanceSquared = dx * dx;
            double xProgressDistance = xPos - patternRoundX;
            double xProgressDistanceSquared = xProgressDistance * xProgressDistance;
            // If one axis alone exceeds progressRadius², the full three-axis sum must exceed it
            // too, so the inner loops are skipped early.
            if (xProgressDistanceSquared > progressRadiusSq) {
                continue;
            }

            for (int yIdx = yRange.minIndex(); yIdx <= yRange.maxIndex(); yIdx++) {
                double yPos = yStart + yIdx;
                double dy = centerRoundY - yPos;
                double yDistanceSquared = dy * dy;
                double yProgressDistance = yPos - patternRoundY;
                double yProgressDistanceSquared = yProgressDistance * yProgressDistance;
                if (yProgressDistanceSquared > progressRadiusSq || yPos < -64.0 || yPos > 319.0) {
                    continue;
                }

                for (int zIdx = zRange.minIndex(); zIdx <= zRange.maxIndex(); zIdx++) {
                    double zPos = zStart + zIdx;
                    double dz = centerRoundZ - zPos;
                    double zDistanceSquared = dz * dz;
                    double zProgressDistance = zPos - patternRoundZ;
                    double zProgressDistanceSquared = zProgressDistance * zProgressDistance;
                    if (zProgressDistanceSquared > progressRadiusSq) {
                        continue;
                    }

                    double progressDistanceSquared = xProgressDistanceSquared + yProgressDistanceSquared + zProgressDistanceSquared;
                    // Both band edges are inclusive: a cell exactly at progressRadius or at
                    // progressRadius - speed is kept.
                    if (progressDistanceSquared > progressRadiusSq || progressDistanceSquared < progressRadiusSpeedSq) {
                        continue;
                    }
                    double distance = xDistanceSquared + yDistanceSquared + zDistanceSquared;
                    // The test is written as a negated < so that a NaN distance is rejected as
                    // well.
                    if (!(distance < radiusSq)) {
                        continue;
                    }
                    // Offsets are made relative to the rounded center after conversion with
                    // Mth.m_14107_. This lets toBlockPos rebuild absolute positions for any center
                    // that shares the plan key.
                    cells.add(new CandidateCell(
                            Mth.m_14107_(xPos) - centerRoundX,
                            Mth.m_14107_(yPos) - centerRoundY,
                            Mth.m_14107_(zPos) - centerRoundZ,
                            distance,
                            progressDistanceSquared));
                }
            }
        }

        return new BuildPlan(List.copyOf(cells));
    }

    /**
     * Applies the same ball test and Y clamp as collectProgressive but skips the pattern band, so
     * it returns every cell of the domain. It ignores any pattern anchor, records the progress
     * distance as 0.0 and never touches the cache.
     */
    static BuildPlan collectCompleted(Vec3 center, double radius) {
        int loopNum = (int) Math.round(radius * 2.0 + 1.0);
        if (center == null || loopNum <= 0) {
            return new BuildPlan(List.of());
        }

        int centerRoundX = (int) Math.round(center.f_82479_);
        int centerRoundY = (int) Math.round(center.f_82480_);
        int centerRoundZ = (int) Math.round(center.f_82481_);
        double xStart = centerRoundX - radius;
        double yStart = centerRoundY - radius;
        double zStart = centerRoundZ - radius;
        double radiusSq = (radius + 0.5) * (radius + 0.5);

        List<CandidateCell> cells = new ArrayList<>();
        for (int xIdx = 0; xIdx < loopNum; xIdx++) {
            double xPos = xStart + xIdx;
            double dx = centerRoundX - xPos;
            double xDistanceSquared = dx * dx;
            for (int yIdx = 0; yIdx < loopNum; yIdx++) {
                double yPos = yStart + yIdx;
                if (yPos < -64.0 || yPos > 319.0) {
                    continue;
                }
                double dy = centerRoundY - yPos;
                double yDistanceSquared = dy * dy;
                for (int zIdx = 0; zIdx < loopNum; zIdx++) {
                    double zPos = zStart + zIdx;
                    double dz = centerRoundZ - zPos;
                    double distance = xDistanceSquared + yDistanceSquared + dz * dz;
                    if (!(distance < radiusSq)) {
                        continue;
                    }
                    cells.add(new CandidateCell(
                            Mth.m_14107_(xPos) - centerRoundX,
                            Mth.m_14107_(yPos) - centerRoundY,
                            Mth.m_14107_(zPos) - centerRoundZ,
                            distance,
                            0.0));
                }
            }
        }
        return new BuildPlan(List.copyOf(cells));
    }

    /**
     * Intersects the loop span [start, start + loopNum - 1] with patternRound ± |progressRadius|,
     * centerRound ± (radius + 0.5) and the optional hard bounds, then maps the result to indices
     * with ceil and floor. Example: start 7, loopNum 7, center 10, pattern 12, progressRadius 2
     * and radius 3 give coordinates 10..13 and indices 3..6. A minIndex above maxIndex marks the
     * axis empty.
     */
    private static AxisRange resolveAxisRange(
            double start,
            int loopNum,
            int centerRound,
            int patternRound,
            double radius,
            double progressRadius,
            @Nullable Double hardMin,
            @Nullable Double hardMax) {
        double progressEnvelope = Math.abs(progressRadius);
        double domainEnvelope = radius + 0.5;
        double minCoordinate = Math.max(start, Math.max(patternRound - progressEnvelope, centerRound - domainEnvelope));
        double maxCoordinate = Math.min(start + loopNum - 1.0, Math.min(patternRound + progressEnvelope, centerRound + domainEnvelope));
        if (hardMin != null) {
            minCoordinate = Math.max(minCoordinate, hardMin);
        }
        if (hardMax != null) {
            maxCoordinate = Math.min(maxCoordinate, hardMax);
        }
        int minIndex = Math.max(0, (int) Math.ceil(minCoordinate - start));
        int maxIndex = Math.min(loopNum - 1, (int) Math.floor(maxCoordinate - start));
        return new AxisRange(minIndex, maxIndex);
    }

    record BuildRequest(
            Vec3 center,
            Vec3 patternAnchor,
            int centerRoundX,
            int centerRoundY,
            int centerRoundZ,
            double radius,
            double progressRadius,
            double speed) {}

    record BuildPlan(List<CandidateCell> cells) {}

    record CandidateCell(int offsetX, int offsetY, int offsetZ, double distanceSquared, double progressDistanceSquared) {
        BlockPos toBlockPos(int centerX, int centerY, int centerZ) {
            return new BlockPos(centerX + this.offsetX, centerY + this.offsetY, centerZ + this.offsetZ);
        }
    }

    record PlanResolution(BuildPlan plan, boolean reused) {}

    private record AxisRange(int minIndex, int maxIndex) {
        boolean isEmpty() {
            return this.minIndex > this.maxIndex;
        }
    }

    private record PlanKey(
            int centerRoundY,
            int patternOffsetX,
            int patternOffsetY,
            int patternOffsetZ,
            double radius,
            double progressRadius,
            double speed) {}

    private record CachedBuildPlan(PlanKey key, BuildPlan plan) {}
}
