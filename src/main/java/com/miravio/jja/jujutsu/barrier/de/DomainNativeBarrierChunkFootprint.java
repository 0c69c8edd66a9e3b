/*
 * Computes which chunks and blocks a spherical native barrier covers by replaying a grid walk. The
 * center is rounded per axis, and cells start at the rounded center minus radius, stepping by 1
 * for round(2r+1) cells per axis. A cell counts when its squared distance is strictly below r² and
 * its height lies in -64..319. resolve collects the chunks of qualifying columns, while
 * containsNativeBlock maps one block back to its grid cell and tests it. Both throw
 * IllegalArgumentException for a null or non-finite center or a non-positive or non-finite radius.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

final class DomainNativeBarrierChunkFootprint {
    private static final double MIN_BUILD_Y = -64.0D;
    private static final double MAX_BUILD_Y = 319.0D;

    private DomainNativeBarrierChunkFootprint() {
    }

    static Set<ChunkPos> resolve(Vec3 center, double radius) {
        validate(center, radius);
        int loopCount = loopCount(radius);
        double roundedX = Math.round(center.f_82479_);
        double roundedY = Math.round(center.f_82480_);
        double roundedZ = Math.round(center.f_82481_);
        double firstX = roundedX - radius;
        double firstY = roundedY - radius;
        double firstZ = roundedZ - radius;
        // A column qualifies if any in-range layer does, so testing each column with the nearest
        // in-range layer is enough. If every layer falls outside the build height, the minimum
        // stays infinite and no chunks are returned.
        double minimumVerticalDistanceSquared =
            minimumVerticalDistanceSquared(roundedY, firstY, loopCount);
        if (!Double.isFinite(minimumVerticalDistanceSquared)) return Set.of();

        double radiusSquared = radius * radius;
        Set<ChunkPos> chunks = new HashSet<>();
        for (int xIndex = 0; xIndex < loopCount; xIndex++) {
            double x = firstX + xIndex;
            double xDistance = roundedX - x;
            double xDistanceSquared = xDistance * xDistance;
            for (int zIndex = 0; zIndex < loopCount; zIndex++) {
                double z = firstZ + zIndex;
                double zDistance = roundedZ - z;
                if (
                    xDistanceSquared + (zDistance * zDistance) + minimumVerticalDistanceSquared < radiusSquared
                ) {
                    // Floor then >>4 gives the chunk index: x = -1.5 floors to -2, giving chunk
                    // -1, and x = 17 gives chunk 1.
                    chunks.add(new ChunkPos(Mth.m_14107_(x) >> 4, Mth.m_14107_(z) >> 4));
                }
            }
        }
        // The result is an immutable copy, so callers cannot alter it.
        return Set.copyOf(chunks);
    }

    static boolean containsNativeBlock(Vec3 center, double radius, BlockPos pos) {
        validate(center, radius);
        if (pos == null || pos.m_123342_() < MIN_BUILD_Y || pos.m_123342_() > MAX_BUILD_Y) {
            return false;
        }
        int loopCount = loopCount(radius);
        // Grid cells can be fractional. With center 0 and radius 2.5, cells run -2.5..2.5; block 0
        // has firstBlock -3 and index 3, so it maps to cell 0.5.
        double x = resolveNativeCoordinate(center.f_82479_, radius, loopCount, pos.m_123341_());
        double y = resolveNativeCoordinate(center.f_82480_, radius, loopCount, pos.m_123342_());
        double z = resolveNativeCoordinate(center.f_82481_, radius, loopCount, pos.m_123343_());
        if (
            !Double.isFinite(x)
            || !Double.isFinite(y)
            || !Double.isFinite(z)
            || y < MIN_BUILD_Y
            || y > MAX_BUILD_Y
        ) return false;

        double dx = Math.round(center.f_82479_) - x;
        double dy = Math.round(center.f_82480_) - y;
        double dz = Math.round(center.f_82481_) - z;
        return dx * dx + dy * dy + dz * dz < radius * radius;
    }

    private static double resolveNativeCoordinate(
        double center,
        double radius,
        int loopCount,
        int blockCoordinate
    ) {
        double first = Math.round(center) - radius;
        int firstBlock = Mth.m_14107_(first);
        int index = blockCoordinate - firstBlock;
        // A block outside the grid yields NaN, which the isFinite check after the lookups rejects.
        return index >= 0 && index < loopCount ? first + index : Double.NaN;
    }

    private static void validate(Vec3 center, double radius) {
        if (
            center == null
            || !Double.isFinite(center.f_82479_)
            || !Double.isFinite(center.f_82480_)
            || !Double.isFinite(center.f_82481_)
            || radius <= 0.0D
            || !Double.isFinite(radius)
        ) throw new IllegalArgumentException("Domain center and radius must be finite");
    }

    private static int loopCount(double radius) {
        // Rounding can shrink small radii: r = 0.2 gives round(1.4) = 1 cell per axis.
        long resolvedLoopCount = Math.round(radius * 2.0D + 1.0D);
        if (resolvedLoopCount <= 0L || resolvedLoopCount > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Domain native build range is unsupported");
        }
        return (int) resolvedLoopCount;
    }

    private static double minimumVerticalDistanceSquared(
        double roundedY,
        double firstY,
        int loopCount
    ) {
        double minimum = Double.POSITIVE_INFINITY;
        for (int yIndex = 0; yIndex < loopCount; yIndex++) {
            double y = firstY + yIndex;
            if (y < MIN_BUILD_Y || y > MAX_BUILD_Y) continue;
            double distance = roundedY - y;
            minimum = Math.min(minimum, distance * distance);
        }
        return minimum;
    }
}
