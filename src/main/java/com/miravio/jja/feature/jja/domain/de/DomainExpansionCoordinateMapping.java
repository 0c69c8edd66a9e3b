/*
 * Maps positions and block cells between two spherical domains, a source and a target, each given
 * by a center and a radius. The relative and scaled mappings move an offset from one center to the
 * other. The boundary mapping keeps points in a thin band around the wall at the same depth below
 * the target wall and scales all other points. The patch mapping bounds a scan box with projected
 * samples of the source cell, keeps the target cells that pass the portal sync service's candidate
 * test and overlap the source cell in either projection direction, and falls back to the nearest
 * mapped cell. No state is kept; every member is static.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class DomainExpansionCoordinateMapping {

  /**
   * Radii and distances at or below this value are treated as zero, so they never reach a division
   * or a normalization.
   */
  private static final double EPSILON = 1.0E-6D;;
  /**
   * Two steps give sample offsets 0, 0.5 and 1 on each axis, which is 27 points per unit cell:
   * corners, edge midpoints, face centers and the cell center.
   */
  private static final int PATCH_SAMPLE_STEPS = 2;;
  /**
   * Widens the closed unit-cell box so that a sample landing exactly on a shared face still counts
   * for both neighbouring cells.
   */
  private static final double PATCH_AABB_EPSILON = 1.0E-5D;;

  private DomainExpansionCoordinateMapping() {}

  /**
   * This is a pure translation by the difference of the centers, with no rounding; the boundary
   * mapping rounds its centers first.
   */
  static Vec3 mapRelativePosition(Vec3 position, Vec3 sourceCenter, Vec3 targetCenter) {
    return targetCenter.m_82549_(position.m_82546_(sourceCenter));
  }

  static Vec3 mapScaledPosition(
      Vec3 position,
      Vec3 sourceCenter,
      double sourceReferenceRadius,
      Vec3 targetCenter,
      double targetReferenceRadius
  ) {
    Vec3 relativeOffset = position.m_82546_(sourceCenter);
    return targetCenter.m_82549_(
        scaleOffset(relativeOffset, sourceReferenceRadius, targetReferenceRadius)
    );
  }

  /**
   * Example: offset (4,0,0) with a source radius of 8 and a target radius of 12 gives a scale of
   * 1.5, so the result is (6,0,0). A degenerate radius on either side returns the offset
   * unchanged.
   */
  static Vec3 scaleOffset(Vec3 relativeOffset, double sourceReferenceRadius, double targetReferenceRadius) {
    if (sourceReferenceRadius <= EPSILON || targetReferenceRadius <= EPSILON) {
      return relativeOffset;
    }
    double scale = targetReferenceRadius / sourceReferenceRadius;
    // Guards against a ratio that overflows to infinity.
    if (!Double.isFinite(scale)) {
      return relativeOffset;
    }
    return relativeOffset.m_82490_(scale);
  }

  static Vec3 mapBoundaryPosition(
      Vec3 sourcePosition,
      Vec3 sourceCenter,
      double sourceRadius,
      Vec3 targetCenter,
      double targetRadius
  ) {
    // Both centers are rounded on each axis to whole numbers, so results can differ by up to half
    // a block per axis from the unrounded mappings.
    Vec3 sourceAnchor = roundedCenterVec(sourceCenter);
    Vec3 targetAnchor = roundedCenterVec(targetCenter);
    Vec3 sourceOffset = sourcePosition.m_82546_(sourceAnchor);
    double sourceDistance = sourceOffset.m_82553_();
    // A point sitting on the anchor has no direction to normalize, so it is translated like any
    // degenerate-radius case.
    if (sourceDistance <= EPSILON || sourceRadius <= EPSILON || targetRadius <= EPSILON) {
      return targetAnchor.m_82549_(sourceOffset);
    }
    // Points near the wall keep their depth below the wall; others are scaled by the radius ratio.
    double wallDepth = sourceRadius - sourceDistance;
    // The band runs from half a block outside the wall (-0.5) to 2.5 blocks inside it, and the
    // negated test also sends a NaN depth to the scaling branch. Example with source radius 10 and
    // target radius 20: a distance of 9 gives depth 1, so the point lands at distance 19 on the
    // same ray. A distance of 5 gives depth 5, which is outside the band, so the offset is doubled
    // to distance 10.
    if (!(wallDepth >= -0.5D && wallDepth <= 2.5D)) {
      return targetAnchor.m_82549_(scaleOffset(sourceOffset, sourceRadius, targetRadius));
    }
    // The clamp stops a small target from flipping the point through its center. Example: target
    // radius 1 and depth 2 give 0, so the point lands on the target anchor.
    double targetDistance = Math.max(0.0D, targetRadius - wallDepth);
    return targetAnchor.m_82549_(sourceOffset.m_82541_().m_82490_(targetDistance));
  }

  static Set<BlockPos> mapBoundaryPatch(
      BlockPos sourcePos,
      Vec3 sourceCenter,
      double sourceRadius,
      Vec3 targetCenter,
      double targetRadius
  ) {
    // Any null argument yields an empty immutable set.
    if (sourcePos == null || sourceCenter == null || targetCenter == null) {
      return Set.of();
    }
    BoundaryPatchScanBounds scanBounds =
        resolveBoundaryPatchScanBounds(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
    Set<BlockPos> result = new HashSet<>();
    for (int x = scanBounds.minX(); x <= scanBounds.maxX(); x++) {
      for (int y = scanBounds.minY(); y <= scanBounds.maxY(); y++) {
        for (int z = scanBounds.minZ(); z <= scanBounds.maxZ(); z++) {
          BlockPos targetPos = new BlockPos(x, y, z);
          if (!DomainBoundaryPortalSyncService.isBoundaryPassageCandidate(targetCenter, targetPos, targetRadius)) {
            continue;
          }
          if (boundaryCellsOverlapAfterProjection(
              sourcePos,
              targetPos,
              sourceCenter,
              sourceRadius,
              targetCenter,
              targetRadius
          )) {
            result.add(targetPos);
          }
        }
      }
    }
    if (!result.isEmpty()) {
      // The caller receives an unmodifiable copy.
      return Set.copyOf(result);
    }
    // The fallback is the mapped lower corner of the source block. It must still pass the
    // candidate test, or the result is empty.
    BlockPos fallback = mapNearestBoundaryPatchCell(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
    return DomainBoundaryPortalSyncService.isBoundaryPassageCandidate(targetCenter, fallback, targetRadius)
        ? Set.of(fallback)
        : Set.of();
  }

  /**
   * The integer block offset from the rounded source anchor is applied to the rounded target
   * anchor without any scaling.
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
    // The block's center point decides which domain center it sits nearer to. A block nearer the
    // exterior center is moved into the interior by relative offset.
    if (isLikelyStaleExteriorScenePosition(Vec3.m_82512_(position), exteriorCenter, interiorCenter)) {
      return mapRelativeBlockRaw(position, exteriorCenter, interiorCenter);
    }
    return position;
  }

  static Vec3 resolveInteriorSceneSpawnPosition(Vec3 position, Vec3 exteriorCenter, Vec3 interiorCenter) {
    if (isLikelyStaleExteriorScenePosition(position, exteriorCenter, interiorCenter)) {
      return mapRelativePosition(position, exteriorCenter, interiorCenter);
    }
    return position;
  }

  private static boolean isLikelyStaleExteriorScenePosition(Vec3 position, Vec3 exteriorCenter, Vec3 interiorCenter) {
    // Squared distances are compared with a strict less-than, so a position equally far from both
    // centers is left unchanged.
    return position.m_82557_(exteriorCenter) < position.m_82557_(interiorCenter);
  }

  /**
   * Math.round rounds halves toward positive infinity, so 10.5 becomes 11 and -10.5 becomes -10.
   */
  static BlockPos roundedCenterPos(Vec3 center) {
    return new BlockPos(
        (int) Math.round(center.f_82479_),
        (int) Math.round(center.f_82480_),
        (int) Math.round(center.f_82481_)
    );
  }

  private static BoundaryPatchScanBounds resolveBoundaryPatchScanBounds(
      BlockPos sourcePos,
      Vec3 sourceCenter,
      double sourceRadius,
      Vec3 targetCenter,
      double targetRadius
  ) {
    // The infinite starting values are replaced by the 27 mapped samples unless every mapped
    // coordinate is NaN or infinite.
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
              sourcePos.m_123341_() + (dx / (double) PATCH_SAMPLE_STEPS),
              sourcePos.m_123342_() + (dy / (double) PATCH_SAMPLE_STEPS),
              sourcePos.m_123343_() + (dz / (double) PATCH_SAMPLE_STEPS)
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
    // The fallback cell is folded into the bounds below, so it always lies inside the scan box.
    BlockPos fallback = mapNearestBoundaryPatchCell(sourcePos, sourceCenter, sourceRadius, targetCenter, targetRadius);
    // A NaN or infinite coordinate from the mapping collapses the box to the fallback cell before
    // the expansion margin is added.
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
    // Minimums are floored and maximums ceiled. Because the scan loops use <=, the cell at the
    // ceiled maximum is scanned as well.
    return new BoundaryPatchScanBounds(
        (int) Math.floor(Math.min(minX, fallback.m_123341_())) - expansion,
        (int) Math.floor(Math.min(minY, fallback.m_123342_())) - expansion,
        (int) Math.floor(Math.min(minZ, fallback.m_123343_())) - expansion,
        (int) Math.ceil(Math.max(maxX, fallback.m_123341_())) + expansion,
        (int) Math.ceil(Math.max(maxY, fallback.m_123342_())) + expansion,
        (int) Math.ceil(Math.max(maxZ, fallback.m_123343_())) + expansion
    );
  }

  /**
   * The margin grows with the size ratio of the two radii, since one source cell can spread over
   * several target cells. Example: radii 10 and 35 give a ratio of 3.5, so the margin is ceil(3.5)
   * + 2 = 6. Radii 10 and 12 give 4, the minimum, which is also used for degenerate radii.
   */
  private static int resolveBoundaryPatchScanExpansion(double sourceRadius, double targetRadius) {
    if (sourceRadius <= EPSILON || targetRadius <= EPSILON) {
      return 4;
    }
    double ratio = Math.max(sourceRadius, targetRadius) / Math.max(EPSILON, Math.min(sourceRadius, targetRadius));
    return Math.max(4, (int) Math.ceil(ratio) + 2);
  }

  /**
   * Overlap is tested in both directions, because a cell mapped into a much larger domain can fall
   * between the other side's samples in one direction only. The method returns on the first hit.
   */
  private static boolean boundaryCellsOverlapAfterProjection(
      BlockPos sourcePos,
      BlockPos targetPos,
      Vec3 sourceCenter,
      double sourceRadius,
      Vec3 targetCenter,
      double targetRadius
  ) {
    for (int dx = 0; dx <= PATCH_SAMPLE_STEPS; dx++) {
      for (int dy = 0; dy <= PATCH_SAMPLE_STEPS; dy++) {
        for (int dz = 0; dz <= PATCH_SAMPLE_STEPS; dz++) {
          Vec3 targetSample = new Vec3(
              targetPos.m_123341_() + (dx / (double) PATCH_SAMPLE_STEPS),
              targetPos.m_123342_() + (dy / (double) PATCH_SAMPLE_STEPS),
              targetPos.m_123343_() + (dz / (double) PATCH_SAMPLE_STEPS)
          );
          // Swapping the source and target arguments runs the boundary mapping in reverse, from
          // the target domain back to the source domain.
          Vec3 projectedToSource =
              mapBoundaryPosition(targetSample, targetCenter, targetRadius, sourceCenter, sourceRadius);
          if (isInsideUnitCell(projectedToSource, sourcePos)) {
            return true;
          }
          Vec3 sourceSample = new Vec3(
              sourcePos.m_123341_() + (dx / (double) PATCH_SAMPLE_STEPS),
              sourcePos.m_123342_() + (dy / (double) PATCH_SAMPLE_STEPS),
              sourcePos.m_123343_() + (dz / (double) PATCH_SAMPLE_STEPS)
          );
          Vec3 projectedToTarget =
              mapBoundaryPosition(sourceSample, sourceCenter, sourceRadius, targetCenter, targetRadius);
          if (isInsideUnitCell(projectedToTarget, targetPos)) {
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean isInsideUnitCell(Vec3 point, BlockPos pos) {
    return point.f_82479_ >= pos.m_123341_() - PATCH_AABB_EPSILON && point.f_82479_ <= pos.m_123341_() + 1.0D + PATCH_AABB_EPSILON
        && point.f_82480_ >= pos.m_123342_() - PATCH_AABB_EPSILON && point.f_82480_ <= pos.m_123342_() + 1.0D + PATCH_AABB_EPSILON
        && point.f_82481_ >= pos.m_123343_() - PATCH_AABB_EPSILON && point.f_82481_ <= pos.m_123343_() + 1.0D + PATCH_AABB_EPSILON;
  }

  /**
   * The source block's lower corner is mapped, and the block containing the mapped point is taken,
   * which floors each coordinate.
   */
  private static BlockPos mapNearestBoundaryPatchCell(
      BlockPos sourcePos,
      Vec3 sourceCenter,
      double sourceRadius,
      Vec3 targetCenter,
      double targetRadius
  ) {
    return BlockPos.m_274446_(
        mapBoundaryPosition(Vec3.m_82528_(sourcePos), sourceCenter, sourceRadius, targetCenter, targetRadius)
    );
  }

  /**
   * The rounding matches roundedCenterPos but keeps doubles, so it can serve as an anchor in
   * vector arithmetic.
   */
  private static Vec3 roundedCenterVec(Vec3 center) {
    return new Vec3(Math.round(center.f_82479_), Math.round(center.f_82480_), Math.round(center.f_82481_));
  }

  /**
   * All six bounds are inclusive block coordinates.
   */
  private record BoundaryPatchScanBounds(
      int minX,
      int minY,
      int minZ,
      int maxX,
      int maxY,
      int maxZ
  ) {}
}
