/*
 * Converts points and block cells between two spheres, a source and a target, each given by a
 * center and a radius. Plain shifts move a point by the difference of the centers, scaled mapping
 * stretches its offset by the radius ratio, and mapBoundaryPosition mixes the two so that points
 * near the wall keep their distance from it. mapBoundaryPatch builds on mapBoundaryPosition: it
 * bounds where the source cell projects to, scans that box, and keeps target cells that overlap
 * the source cell when projected in either direction. The scene-spawn helpers use the plain shift
 * to move positions still sitting nearer the exterior center into the interior.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class DomainExpansionCoordinateMapping {
    /**
     * Radii and distances at or below this count as zero, so nothing is divided by them.
     */
    private static final double EPSILON = 1.0E-6D;
    /**
     * Samples use offsets dx / 2.0 for dx from 0 to this value, giving 0, 0.5 and 1 per axis: 27
     * points covering a cell's corners, edge and face midpoints, and center.
     */
    private static final int PATCH_SAMPLE_STEPS = 2;
    /**
     * Tolerance for the cell containment test, so points landing a hair past a face still count.
     */
    private static final double PATCH_AABB_EPSILON = 1.0E-5D;

    private DomainExpansionCoordinateMapping() {
    }

    /**
     * Example: (10,64,10) with source (0,64,0) and target (100,64,100) gives (110,64,110), with no
     * scaling.
     */
    static Vec3 mapRelativePosition(Vec3 position, Vec3 sourceCenter, Vec3 targetCenter) {
        return targetCenter.m_82549_(position.m_82546_(sourceCenter));
    }

    static Vec3 mapScaledPosition(Vec3 position, Vec3 sourceCenter, double sourceReferenceRadius, Vec3 targetCenter,
                                  double targetReferenceRadius) {
        Vec3 relativeOffset = position.m_82546_(sourceCenter);
        return targetCenter.m_82549_(scaleOffset(relativeOffset, sourceReferenceRadius, targetReferenceRadius));
    }

    static Vec3 scaleOffset(Vec3 relativeOffset, double sourceReferenceRadius, double targetReferenceRadius) {
        // A near-zero radius on either side falls back to the unscaled offset.
        if (sourceReferenceRadius <= EPSILON || targetReferenceRadius <= EPSILON) {
            return relativeOffset;
        }

        double scale = targetReferenceRadius / sourceReferenceRadius;
        // Catches overflow and a NaN radius, which passes the check above because NaN <= EPSILON
        // is false. Example: offset (4,0,0) going from radius 8 to 16 has scale 2 and becomes
        // (8,0,0).
        return !Double.isFinite(scale) ? relativeOffset : relativeOffset.m_82490_(scale);
    }

    static Vec3 mapBoundaryPosition(Vec3 sourcePosition, Vec3 sourceCenter, double sourceRadius, Vec3 targetCenter,
                                    double targetRadius) {
        // Anchors are the centers rounded per component, as in roundedCenterPos, so vector and
        // block mappings share one origin.
        Vec3 sourceAnchor = roundedCenterVec(sourceCenter);
        Vec3 targetAnchor = roundedCenterVec(targetCenter);
        Vec3 sourceOffset = sourcePosition.m_82546_(sourceAnchor);
        double sourceDistance = sourceOffset.m_82553_();
        // A point at the anchor, or a degenerate radius, is shifted without scaling because no
        // direction or ratio is defined.
        if (sourceDistance <= EPSILON || sourceRadius <= EPSILON || targetRadius <= EPSILON) {
            return targetAnchor.m_82549_(sourceOffset);
        }

        // Positions near the wall keep their depth from the wall; others scale with the radius ratio.
        double wallDepth = sourceRadius - sourceDistance;
        // The band runs from depth -0.5, just outside the wall, to 2.5 inside it; the negated form
        // also sends NaN to the scaling path. Example with source radius 10 and target radius 20:
        // at distance 9 the depth is 1, so the point lands at 19 along the same direction; at
        // distance 5 the depth is 5, outside the band, so the offset doubles to 10.
        if (!(wallDepth >= -0.5D && wallDepth <= 2.5D)) {
            return targetAnchor.m_82549_(scaleOffset(sourceOffset, sourceRadius, targetRadius));
        }

        // Clamped at zero so that a target radius smaller than the depth puts the point on the
        // anchor instead of through to the opposite side; for example, target radius 1 with depth
        // 2 gives 0.
        double targetDistance = Math.max(0.0D, targetRadius - wallDepth);
        return targetAnchor.m_82549_(sourceOffset.m_82541_().m_82490_(targetDistance));
    }

    static Set<BlockPos> mapBoundaryPatch(BlockPos sourcePos, Vec3 sourceCenter, double sourceRadius, Vec3 targetCenter,
                                          double targetRadius) {
        if (sourcePos == null || sourceCenter == null || targetCenter == null) {
            return Set.of();
        }

        BoundaryPatchScanBounds scanBounds =
            resolveBoundaryPatchScanBounds(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
        Set<BlockPos> result = new HashSet<>();

        // Every cell in the inclusive box is tried. Cells rejected by
        // ScaledDomainBoundaryPortalSyncService.isBoundaryPassageCandidate are skipped before the
        // costlier two-way overlap test.
        for (int x = scanBounds.minX(); x <= scanBounds.maxX(); x++) {
            for (int y = scanBounds.minY(); y <= scanBounds.maxY(); y++) {
                for (int z = scanBounds.minZ(); z <= scanBounds.maxZ(); z++) {
                    BlockPos targetPos = new BlockPos(x, y, z);
                    if (!ScaledDomainBoundaryPortalSyncService.isBoundaryPassageCandidate(targetCenter, targetPos, targetRadius)) {
                        continue;
                    }
                    if (boundaryCellsOverlapAfterProjection(sourcePos, targetPos, sourceCenter, sourceRadius,
                        targetCenter, targetRadius)) {
                        result.add(targetPos);
                    }
                }
            }
        }

        if (!result.isEmpty()) {
            return Set.copyOf(result);
        }

        // If no cell overlaps, the single cell holding the mapped minimum corner is used, but only
        // if it passes the same candidate check.
        BlockPos fallback = mapNearestBoundaryPatchCell(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
        return ScaledDomainBoundaryPortalSyncService.isBoundaryPassageCandidate(targetCenter, fallback, targetRadius)
            ? Set.of(fallback)
            : Set.of();
    }

    /**
     * Integer shift between rounded anchors with no scaling. Math.round rounds halves upward, so a
     * center coordinate of -2.5 anchors at -2 and 2.5 anchors at 3.
     */
    static BlockPos mapRelativeBlockRaw(BlockPos sourcePos, Vec3 sourceCenter, Vec3 targetCenter) {
        BlockPos sourceAnchor = roundedCenterPos(sourceCenter);
        BlockPos targetAnchor = roundedCenterPos(targetCenter);
        return targetAnchor.m_7918_(
            sourcePos.m_123341_() - sourceAnchor.m_123341_(),
            sourcePos.m_123342_() - sourceAnchor.m_123342_(),
            sourcePos.m_123343_() - sourceAnchor.m_123343_()
        );
    }

    static BlockPos resolveInteriorSceneSpawnBlock(BlockPos position, Vec3 exteriorCenter, Vec3 interiorCenter) {
        // The block is judged by its center point, then shifted as whole blocks.
        return isLikelyStaleExteriorScenePosition(Vec3.m_82512_(position), exteriorCenter, interiorCenter)
            ? mapRelativeBlockRaw(position, exteriorCenter, interiorCenter)
            : position;
    }

    static Vec3 resolveInteriorSceneSpawnPosition(Vec3 position, Vec3 exteriorCenter, Vec3 interiorCenter) {
        return isLikelyStaleExteriorScenePosition(position, exteriorCenter, interiorCenter)
            ? mapRelativePosition(position, exteriorCenter, interiorCenter)
            : position;
    }

    private static boolean isLikelyStaleExteriorScenePosition(Vec3 position, Vec3 exteriorCenter, Vec3 interiorCenter) {
        // Only a position strictly closer to the exterior center counts as stale; an exact tie
        // keeps the position. Comparing squared distances gives the same order as true distances.
        return position.m_82557_(exteriorCenter) < position.m_82557_(interiorCenter);
    }

    static BlockPos roundedCenterPos(Vec3 center) {
        // The long results of Math.round are cast to int.
        return new BlockPos((int) Math.round(center.f_82479_), (int) Math.round(center.f_82480_),
            (int) Math.round(center.f_82481_));
    }

    private static BoundaryPatchScanBounds resolveBoundaryPatchScanBounds(BlockPos sourcePos, Vec3 sourceCenter,
                                                                          double sourceRadius, Vec3 targetCenter,
                                                                          double targetRadius) {
        // Infinities start the min/max so that the first mapped sample sets each bound.
        double minX = Double.POSITIVE_INFINITY;
        double minY = Double.POSITIVE_INFINITY;
        double minZ = Double.POSITIVE_INFINITY;
        double maxX = Double.NEGATIVE_INFINITY;
        double maxY = Double.NEGATIVE_INFINITY;
        double maxZ = Double.NEGATIVE_INFINITY;

        for (int dx = 0; dx <= PATCH_SAMPLE_STEPS; dx++) {
            for (int dy = 0; dy <= PATCH_SAMPLE_STEPS; dy++) {
                for (int dz = 0; dz <= PATCH_SAMPLE_STEPS; dz++) {
                    Vec3 sample = new Vec3(
                        sourcePos.m_123341_() + dx / 2.0D,
                        sourcePos.m_123342_() + dy / 2.0D,
                        sourcePos.m_123343_() + dz / 2.0D
                    );
                    Vec3 mapped = mapBoundaryPosition(sample, sourceCenter, sourceRadius, targetCenter, targetRadius);
                    minX = Math.min(minX, mapped.f_82479_);
                    minY = Math.min(minY, mapped.f_82480_);
                    minZ = Math.min(minZ, mapped.f_82481_);
                    maxX = Math.max(maxX, mapped.f_82479_);
                    maxY = Math.max(maxY, mapped.f_82480_);
                    maxZ = Math.max(maxZ, mapped.f_82481_);
                }
            }
        }

        BlockPos fallback = mapNearestBoundaryPatchCell(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
        // Non-finite bounds, which NaN input can produce, collapse to the fallback cell.
        if (!Double.isFinite(minX) || !Double.isFinite(minY) || !Double.isFinite(minZ)
            || !Double.isFinite(maxX) || !Double.isFinite(maxY) || !Double.isFinite(maxZ)) {
            minX = fallback.m_123341_();
            minY = fallback.m_123342_();
            minZ = fallback.m_123343_();
            maxX = fallback.m_123341_();
            maxY = fallback.m_123342_();
            maxZ = fallback.m_123343_();
        }

        int expansion = resolveBoundaryPatchScanExpansion(sourceRadius, targetRadius);
        // The box always contains the fallback cell and then grows by the expansion on every side;
        // floor and ceil make it cover every cell the projected samples touch.
        return new BoundaryPatchScanBounds(
            (int) Math.floor(Math.min(minX, fallback.m_123341_())) - expansion,
            (int) Math.floor(Math.min(minY, fallback.m_123342_())) - expansion,
            (int) Math.floor(Math.min(minZ, fallback.m_123343_())) - expansion,
            (int) Math.ceil(Math.max(maxX, fallback.m_123341_())) + expansion,
            (int) Math.ceil(Math.max(maxY, fallback.m_123342_())) + expansion,
            (int) Math.ceil(Math.max(maxZ, fallback.m_123343_())) + expansion
        );
    }

    private static int resolveBoundaryPatchScanExpansion(double sourceRadius, double targetRadius) {
        if (sourceRadius <= EPSILON || targetRadius <= EPSILON) {
            return 4;
        }

        // A larger radius ratio spreads one source cell over more target cells, so the margin
        // grows with it. Radii 8 and 40 give ratio 5 and margin 7, while radii 10 and 12 give
        // ceil(1.2) + 2 = 4.
        double ratio = Math.max(sourceRadius, targetRadius) / Math.max(EPSILON, Math.min(sourceRadius, targetRadius));
        return Math.max(4, (int) Math.ceil(ratio) + 2);
    }

    private static boolean boundaryCellsOverlapAfterProjection(BlockPos sourcePos, BlockPos targetPos, Vec3 sourceCenter,
                                                               double sourceRadius, Vec3 targetCenter, double targetRadius) {
        // For each sample offset, both directions are tried: the target sample projected into
        // source space, then the source sample into target space. One direction alone can miss
        // overlaps, because when the target is larger the spread-out source samples can skip over
        // small target cells, and the reverse projection catches those. The loop returns at the
        // first hit.
        for (int dx = 0; dx <= PATCH_SAMPLE_STEPS; dx++) {
            for (int dy = 0; dy <= PATCH_SAMPLE_STEPS; dy++) {
                for (int dz = 0; dz <= PATCH_SAMPLE_STEPS; dz++) {
                    Vec3 targetSample = new Vec3(
                        targetPos.m_123341_() + dx / 2.0D,
                        targetPos.m_123342_() + dy / 2.0D,
                        targetPos.m_123343_() + dz / 2.0D
                    );
                    Vec3 projectedToSource = mapBoundaryPosition(targetSample, targetCenter, targetRadius,
                        sourceCenter, sourceRadius);
                    if (isInsideUnitCell(projectedToSource, sourcePos)) {
                        return true;
                    }

                    Vec3 sourceSample = new Vec3(
                        sourcePos.m_123341_() + dx / 2.0D,
                        sourcePos.m_123342_() + dy / 2.0D,
                        sourcePos.m_123343_() + dz / 2.0D
                    );
                    Vec3 projectedToTarget = mapBoundaryPosition(sourceSample, sourceCenter, sourceRadius,
                        targetCenter, targetRadius);
                    if (isInsideUnitCell(projectedToTarget, targetPos)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isInsideUnitCell(Vec3 point, BlockPos pos) {
        // Bounds are closed and widened by the tolerance, so a point on a shared face, such as a
        // sample at offset 1.0, counts for both neighbouring cells.
        return point.f_82479_ >= pos.m_123341_() - PATCH_AABB_EPSILON
            && point.f_82479_ <= pos.m_123341_() + 1.0D + PATCH_AABB_EPSILON
            && point.f_82480_ >= pos.m_123342_() - PATCH_AABB_EPSILON
            && point.f_82480_ <= pos.m_123342_() + 1.0D + PATCH_AABB_EPSILON
            && point.f_82481_ >= pos.m_123343_() - PATCH_AABB_EPSILON
            && point.f_82481_ <= pos.m_123343_() + 1.0D + PATCH_AABB_EPSILON;
    }

    private static BlockPos mapNearestBoundaryPatchCell(BlockPos sourcePos, Vec3 sourceCenter, double sourceRadius,
                                                        Vec3 targetCenter, double targetRadius) {
        // Maps the cell's minimum corner and takes the block that contains the result.
        return BlockPos.m_274446_(mapBoundaryPosition(Vec3.m_82528_(sourcePos), sourceCenter, sourceRadius, targetCenter,
            targetRadius));
    }

    private static Vec3 roundedCenterVec(Vec3 center) {
        return new Vec3(Math.round(center.f_82479_), Math.round(center.f_82480_), Math.round(center.f_82481_));
    }

    /**
     * Inclusive integer cell bounds for the patch scan.
     */
    private record BoundaryPatchScanBounds(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
    }
}
