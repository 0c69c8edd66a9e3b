/*
 * Keeps a session's boundary portal pairs in step with the open passages through the domain's
 * barrier wall. syncBoundaryPortals first drops expired pairs, then finds passage faces: each
 * recorded hole in the wall shell is walked in all six directions looking for a straight open run
 * that leaves the lattice outward and reaches open space inward. The resulting unit faces are
 * grouped by plane, merged greedily into rectangles and paired with a destination point from
 * DomainExpansionCoordinateMapping. The caller passes the same livePortals map and
 * expiredPortalKeys set on each call, and they carry the state between syncs.
 */
package com.miravio.jja.feature.jja.domain.de;

import com.miravio.jja.compat.immersiveportals.JjaImmersivePortalsCompat;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DomainBoundaryPortalSyncService {
    /**
     * Below this radius no faces are collected, so a sync then discards every live pair.
     */
    public static final double MIN_BOUNDARY_PORTAL_RADIUS = 3.0D;
    /**
     * Depth of the wall shell: a cell is wall when its squared lattice distance lies in [(r-2)^2,
     * r^2), and a passage must be open this many cells deep.
     */
    public static final int WALL_THICKNESS_BLOCKS = 2;
    public static final double PORTAL_SCALE = 1.0D;
    /**
     * Added to the exterior level's game time when a pair spawns; once expired, the pair is
     * discarded and its key is parked in expiredPortalKeys.
     */
    private static final long BOUNDARY_PORTAL_LIFETIME_TICKS = 72000L;
    /**
     * Limit on keys selected per sync; live keys are counted first, so existing pairs win over new
     * ones.
     */
    private static final int MAX_BOUNDARY_PORTAL_PAIRS = 90;

    private DomainBoundaryPortalSyncService() {
    }

    public static boolean allowsBoundaryPortal(double radius) {
        return radius >= MIN_BOUNDARY_PORTAL_RADIUS;
    }

    /**
     * Null levels or a null live map make the call a no-op. Steps run in order: expire, collect
     * the desired specs, drop expired keys for faces that are still desired, select up to the cap
     * while preferring live keys, discard unselected pairs, then spawn pairs for selected keys
     * that have none.
     */
    static void syncBoundaryPortals(
            ServerLevel exteriorLevel,
            ServerLevel domainLevel,
            UUID sessionId,
            Vec3 exteriorCenter,
            Vec3 interiorCenter,
            double exteriorBoundaryRadius,
            double interiorRadius,
            Set<BlockPos> domainBoundaryHoles,
            Set<DomainBoundaryFaceKey> expiredPortalKeys,
            Map<DomainBoundaryFaceKey, List<Object>> livePortals) {
        if (exteriorLevel == null || domainLevel == null || livePortals == null) {
            return;
        }
        // Expiry runs first so keys that expire now are already in expiredPortalKeys when desired
        // faces are filtered below.
        discardExpiredBoundaryPortals(livePortals, expiredPortalKeys, exteriorLevel.m_46467_());
        List<PortalFaceSpec> desiredSpecs = allowsBoundaryPortal(exteriorBoundaryRadius)
                ? collectDesiredPortalFaces(
                        exteriorLevel,
                        exteriorLevel.m_46472_(),
                        sessionId,
                        exteriorCenter,
                        interiorCenter,
                        exteriorBoundaryRadius,
                        interiorRadius,
                        domainBoundaryHoles)
                : List.of();
        Set<DomainBoundaryFaceKey> desiredKeys = new HashSet<>();
        for (PortalFaceSpec spec : desiredSpecs) {
            desiredKeys.add(spec.key());
        }
        if (expiredPortalKeys != null) {
            // An expired key is forgotten once its face is no longer desired, so if that face
            // reappears later it gets a fresh pair; while it stays desired it gets none.
            expiredPortalKeys.retainAll(desiredKeys);
        }
        List<PortalFaceSpec> activeDesiredSpecs = new ArrayList<>(desiredSpecs.size());
        for (PortalFaceSpec spec : desiredSpecs) {
            if (expiredPortalKeys != null && expiredPortalKeys.contains(spec.key())) {
                continue;
            }
            activeDesiredSpecs.add(spec);
        }
        Set<DomainBoundaryFaceKey> selectedKeys = selectLivePreferredPortalKeys(activeDesiredSpecs, livePortals);
        // Discards pairs for faces that closed, that changed key because the rounded center or
        // radius moved, or that fell past the cap.
        livePortals.entrySet().removeIf(entry -> {
            if (selectedKeys.contains(entry.getKey())) {
                return false;
            }
            JjaImmersivePortalsCompat.discardPortals(entry.getValue());
            return true;
        });
        // Iterates every desired spec, but only selected keys without a pair spawn, so expired
        // faces that are still desired are left alone.
        for (PortalFaceSpec spec : desiredSpecs) {
            if (!selectedKeys.contains(spec.key()) || livePortals.containsKey(spec.key())) {
                continue;
            }
            List<Object> portalPair = JjaImmersivePortalsCompat.spawnBoundaryPortalPair(
                    exteriorLevel,
                    domainLevel,
                    spec.face(),
                    spec.sourceArea(),
                    spec.destinationCenter());
            // An empty result means nothing spawned; the key stays out of livePortals, so the next
            // sync tries again.
            if (portalPair.isEmpty()) {
                continue;
            }
            JjaImmersivePortalsCompat.setBoundaryPortalExpiresAt(portalPair, exteriorLevel.m_46467_() + BOUNDARY_PORTAL_LIFETIME_TICKS);
            livePortals.put(spec.key(), portalPair);
        }
    }

    /**
     * Removes each pair the compat layer reports expired at gameTime, discards its portals and
     * records its key, so sync will not respawn it while the face stays desired.
     */
    static void discardExpiredBoundaryPortals(
            Map<DomainBoundaryFaceKey, List<Object>> livePortals,
            Set<DomainBoundaryFaceKey> expiredPortalKeys,
            long gameTime) {
        if (livePortals == null || livePortals.isEmpty()) {
            return;
        }
        livePortals.entrySet().removeIf(entry -> {
            if (!JjaImmersivePortalsCompat.isBoundaryPortalExpired(entry.getValue(), gameTime)) {
                return false;
            }
            if (expiredPortalKeys != null) {
                expiredPortalKeys.add(entry.getKey());
            }
            JjaImmersivePortalsCompat.discardPortals(entry.getValue());
            return true;
        });
    }

    /**
     * Makes two passes over the sorted specs, first keeping keys that already have a pair and then
     * filling up with the rest in face, plane, v, u order until 90. Example: with 100 desired
     * faces of which 95 are live, the first 90 live ones are kept and no new pair is added.
     */
    private static Set<DomainBoundaryFaceKey> selectLivePreferredPortalKeys(
            List<PortalFaceSpec> desiredSpecs,
            Map<DomainBoundaryFaceKey, List<Object>> livePortals) {
        Set<DomainBoundaryFaceKey> selectedKeys = new HashSet<>();
        for (PortalFaceSpec spec : desiredSpecs) {
            if (selectedKeys.size() >= MAX_BOUNDARY_PORTAL_PAIRS) {
                return selectedKeys;
            }
            if (livePortals.containsKey(spec.key())) {
                selectedKeys.add(spec.key());
            }
        }
        for (PortalFaceSpec spec : desiredSpecs) {
            if (selectedKeys.size() >= MAX_BOUNDARY_PORTAL_PAIRS) {
                return selectedKeys;
            }
            selectedKeys.add(spec.key());
        }
        return selectedKeys;
    }

    static void clearBoundaryPortals(Map<DomainBoundaryFaceKey, List<Object>> livePortals) {
        if (livePortals == null || livePortals.isEmpty()) {
            return;
        }
        for (List<Object> pair : livePortals.values()) {
            JjaImmersivePortalsCompat.discardPortals(pair);
        }
        livePortals.clear();
    }

    /**
     * Variant that needs no level: a cell is open only if it is in domainBoundaryHoles, and a null
     * or empty set yields no keys.
     */
    static Set<DomainBoundaryFaceKey> collectDesiredFaceKeys(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            double radius,
            Set<BlockPos> domainBoundaryHoles) {
        Set<DomainBoundaryFaceKey> result = new HashSet<>();
        if (!allowsBoundaryPortal(radius)) {
            return result;
        }
        for (DomainBoundaryFaceKey key : collectMergedFaceKeys(dimension, sessionId, center, radius, domainBoundaryHoles, domainBoundaryHoles == null ? null : domainBoundaryHoles::contains)) {
            result.add(key);
        }
        return result;
    }

    /**
     * Same as above with a caller-supplied openness test; a null predicate falls back to
     * membership in domainBoundaryHoles.
     */
    static Set<DomainBoundaryFaceKey> collectDesiredFaceKeys(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            double radius,
            Set<BlockPos> domainBoundaryHoles,
            Predicate<BlockPos> openCellPredicate) {
        Set<DomainBoundaryFaceKey> result = new HashSet<>();
        if (!allowsBoundaryPortal(radius)) {
            return result;
        }
        for (DomainBoundaryFaceKey key : collectMergedFaceKeys(dimension, sessionId, center, radius, domainBoundaryHoles, openCellPredicate)) {
            result.add(key);
        }
        return result;
    }

    /**
     * Openness here also checks live block states in the exterior level. Each merged key gives a
     * flat source rectangle, and the center of that rectangle is mapped from the exterior boundary
     * onto the interior one to give the destination.
     */
    private static List<PortalFaceSpec> collectDesiredPortalFaces(
            ServerLevel exteriorLevel,
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 exteriorCenter,
            Vec3 interiorCenter,
            double exteriorBoundaryRadius,
            double interiorRadius,
            Set<BlockPos> domainBoundaryHoles) {
        List<PortalFaceSpec> result = new ArrayList<>();
        Predicate<BlockPos> openCellPredicate = pos -> isOpenBoundaryPassageCell(exteriorLevel, domainBoundaryHoles, exteriorCenter, exteriorBoundaryRadius, pos);
        for (DomainBoundaryFaceKey key : collectMergedFaceKeys(dimension, sessionId, exteriorCenter, exteriorBoundaryRadius, domainBoundaryHoles, openCellPredicate)) {
            AABB sourceArea = faceArea(key, exteriorCenter);
            result.add(new PortalFaceSpec(
                    key,
                    key.face(),
                    sourceArea,
                    DomainExpansionCoordinateMapping.mapBoundaryPosition(
                            sourceArea.m_82399_(),
                            exteriorCenter,
                            exteriorBoundaryRadius,
                            interiorCenter,
                            interiorRadius)));
        }
        return result;
    }

    /**
     * Only holes in the wall shell that pass the openness test start a search. Several holes along
     * one passage resolve to the same inner cell, and the per-plane set absorbs those duplicates.
     * The final sort by face ordinal, plane, minV and minU makes the order, and so what the cap
     * keeps, independent of hash order.
     */
    private static List<DomainBoundaryFaceKey> collectMergedFaceKeys(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            double radius,
            Set<BlockPos> domainBoundaryHoles,
            Predicate<BlockPos> openCellPredicate) {
        if (center == null || domainBoundaryHoles == null || domainBoundaryHoles.isEmpty()) {
            return List.of();
        }
        Predicate<BlockPos> resolvedOpenCellPredicate = openCellPredicate == null ? domainBoundaryHoles::contains : openCellPredicate;
        // Face units are offsets from the same rounded center that DomainBoundaryFaceKey uses, so
        // both work in the same coordinates.
        BlockPos roundedCenter = roundedCenterPos(center);
        Map<PlaneKey, Set<FaceCell>> cellsByPlane = new HashMap<>();
        for (BlockPos hole : domainBoundaryHoles) {
            if (hole == null || !isBoundaryPassageCandidate(center, hole, radius) || !resolvedOpenCellPredicate.test(hole)) {
                continue;
            }
            for (Direction face : Direction.values()) {
                BoundaryPassage passage = resolveBoundaryPassage(center, radius, hole, face, resolvedOpenCellPredicate);
                if (passage == null) {
                    continue;
                }
                addFaceUnit(cellsByPlane, faceUnit(roundedCenter, passage.innerBoundaryCell(), face));
            }
        }
        List<DomainBoundaryFaceKey> result = new ArrayList<>();
        for (Map.Entry<PlaneKey, Set<FaceCell>> entry : cellsByPlane.entrySet()) {
            result.addAll(mergePlaneCells(dimension, sessionId, radius, entry.getKey(), entry.getValue()));
        }
        result.sort(Comparator
                .comparing((DomainBoundaryFaceKey key) -> key.face().ordinal())
                .thenComparingInt(DomainBoundaryFaceKey::plane)
                .thenComparingInt(DomainBoundaryFaceKey::minV)
                .thenComparingInt(DomainBoundaryFaceKey::minU));
        return result;
    }

    private static void addFaceUnit(Map<PlaneKey, Set<FaceCell>> cellsByPlane, FaceUnit unit) {
        cellsByPlane.computeIfAbsent(new PlaneKey(unit.face(), unit.plane()), key -> new HashSet<>())
                .add(new FaceCell(unit.u(), unit.v()));
    }

    /**
     * Inside the wall shell a cell is open only if it is a recorded hole and DomainBarrierCleanup
     * sees an open hole block there. Outside the shell, on either side of the wall, an open hole
     * block or a cell for which isInBarrierBlock holds also counts, without checking the hole set.
     */
    private static boolean isOpenBoundaryPassageCell(
            ServerLevel level,
            Set<BlockPos> domainBoundaryHoles,
            Vec3 center,
            double radius,
            BlockPos pos) {
        if (isBoundaryPassageCandidate(center, pos, radius)) {
            return domainBoundaryHoles != null && domainBoundaryHoles.contains(pos) && DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos);
        }
        return DomainBarrierCleanup.isOpenBoundaryHoleBlock(level, pos)
                || DomainBarrierCleanup.isInBarrierBlock(level, pos);
    }

    /**
     * Example: radius 5 accepts 9 <= d^2 < 25; radius 1 gives inner radius 0, so 0 <= d^2 < 1. A
     * null center or cell, or a negative radius, is never wall.
     */
    static boolean isBoundaryPassageCandidate(Vec3 center, BlockPos pos, double radius) {
        if (center == null || pos == null || radius < 0.0D) {
            return false;
        }
        double distanceSquared = DomainBarrierLatticeGeometry.distanceSquaredToBarrierLattice(center, pos);
        double innerRadius = Math.max(0.0D, radius - WALL_THICKNESS_BLOCKS);
        return distanceSquared < radius * radius && distanceSquared >= innerRadius * innerRadius;
    }

    /**
     * True for a wall cell whose neighbour in the face direction is not accepted by
     * isWithinBarrierLattice.
     */
    private static boolean isOutwardBoundaryFace(Vec3 center, BlockPos pos, double radius, Direction face) {
        return isBoundaryPassageCandidate(center, pos, radius)
                && !DomainBarrierLatticeGeometry.isWithinBarrierLattice(center, pos.m_121945_(face), radius);
    }

    /**
     * A passage needs, in order: an open wall run from the cell to the outer edge, an open cell
     * just outside that edge and beyond the lattice, and an open run back inward through the wall
     * that ends next to an open cell inside the lattice. Any failure returns null and that
     * direction is skipped.
     */
    private static BoundaryPassage resolveBoundaryPassage(
            Vec3 center,
            double radius,
            BlockPos openCell,
            Direction outwardFace,
            Predicate<BlockPos> openCellPredicate) {
        BlockPos outerBoundaryCell = resolveOutwardBoundaryCell(center, radius, openCell, outwardFace, openCellPredicate);
        if (outerBoundaryCell == null) {
            return null;
        }
        BlockPos outsideCell = outerBoundaryCell.m_121945_(outwardFace);
        if (DomainBarrierLatticeGeometry.isWithinBarrierLattice(center, outsideCell, radius) || !openCellPredicate.test(outsideCell)) {
            return null;
        }
        BlockPos innerBoundaryCell = resolveInnerBoundaryCell(center, radius, outerBoundaryCell, outwardFace.m_122424_(), openCellPredicate);
        if (innerBoundaryCell == null) {
            return null;
        }
        return new BoundaryPassage(outerBoundaryCell, innerBoundaryCell);
    }

    /**
     * Steps along outwardFace through open wall cells until a cell's outward neighbour leaves the
     * lattice. Leaving the shell, meeting a closed cell or using up the scan limit returns null.
     */
    private static BlockPos resolveOutwardBoundaryCell(
            Vec3 center,
            double radius,
            BlockPos openCell,
            Direction outwardFace,
            Predicate<BlockPos> openCellPredicate) {
        BlockPos cursor = openCell;
        int scanLimit = resolvePassageScanLimit(radius);
        for (int step = 0; step < scanLimit; step++) {
            if (!isBoundaryPassageCandidate(center, cursor, radius) || !openCellPredicate.test(cursor)) {
                return null;
            }
            if (isOutwardBoundaryFace(center, cursor, radius, outwardFace)) {
                return cursor;
            }
            BlockPos next = cursor.m_121945_(outwardFace);
            if (!isBoundaryPassageCandidate(center, next, radius) || !openCellPredicate.test(next)) {
                return null;
            }
            cursor = next;
        }
        return null;
    }

    /**
     * The loop takes WALL_THICKNESS_BLOCKS - 1 steps, so with a two-block wall the result is one
     * cell in from the outer edge. The cell past it must be inside the lattice and open.
     */
    private static BlockPos resolveInnerBoundaryCell(
            Vec3 center,
            double radius,
            BlockPos outerBoundaryCell,
            Direction inwardFace,
            Predicate<BlockPos> openCellPredicate) {
        BlockPos cursor = outerBoundaryCell;
        if (!isBoundaryPassageCandidate(center, cursor, radius) || !openCellPredicate.test(cursor)) {
            return null;
        }
        for (int depth = 1; depth < WALL_THICKNESS_BLOCKS; depth++) {
            BlockPos next = cursor.m_121945_(inwardFace);
            if (!isBoundaryPassageCandidate(center, next, radius) || !openCellPredicate.test(next)) {
                return null;
            }
            cursor = next;
        }
        BlockPos insideCell = cursor.m_121945_(inwardFace);
        if (!DomainBarrierLatticeGeometry.isWithinBarrierLattice(center, insideCell, radius) || !openCellPredicate.test(insideCell)) {
            return null;
        }
        return cursor;
    }

    /**
     * Bounds the outward walk by twice the radius plus three: radius 5 gives 13 steps, while
     * radius 0 or a negative radius gives 3.
     */
    private static int resolvePassageScanLimit(double radius) {
        return Math.max(WALL_THICKNESS_BLOCKS, (int) Math.ceil(Math.max(0.0D, radius) * 2.0D + 3.0D));
    }

    /**
     * Greedy rectangle cover on a working copy: take the lowest-v, then lowest-u cell, grow along
     * u, then grow by whole rows. Example: cells (0,0), (1,0), (2,0), (0,1), (1,1) give u 0..3, v
     * 0..1 first, because (2,1) is missing, and then u 0..2, v 1..2.
     */
    private static List<DomainBoundaryFaceKey> mergePlaneCells(
            ResourceKey<Level> dimension,
            UUID sessionId,
            double radius,
            PlaneKey planeKey,
            Set<FaceCell> planeCells) {
        List<DomainBoundaryFaceKey> result = new ArrayList<>();
        Set<FaceCell> remaining = new HashSet<>(planeCells);
        while (!remaining.isEmpty()) {
            FaceCell start = remaining.stream()
                    .min(Comparator.comparingInt(FaceCell::v).thenComparingInt(FaceCell::u))
                    .orElseThrow();
            int width = 1;
            // Width counts consecutive present cells along u; height then grows only while the
            // full next row of that width is present.
            while (remaining.contains(new FaceCell(start.u() + width, start.v()))) {
                width++;
            }
            int height = 1;
            while (containsRow(remaining, start.u(), start.v() + height, width)) {
                height++;
            }
            for (int du = 0; du < width; du++) {
                for (int dv = 0; dv < height; dv++) {
                    // Removing the covered cells ensures the loop ends and that no cell falls in
                    // two rectangles.
                    remaining.remove(new FaceCell(start.u() + du, start.v() + dv));
                }
            }
            // Max bounds are one past the last covered cell.
            result.add(DomainBoundaryFaceKey.ofRectangle(
                    dimension,
                    sessionId,
                    radius,
                    planeKey.face(),
                    planeKey.plane(),
                    start.u(),
                    start.v(),
                    start.u() + width,
                    start.v() + height));
        }
        return result;
    }

    /**
     * Checks cells startU to startU + width - 1 in row v.
     */
    private static boolean containsRow(Set<FaceCell> cells, int startU, int v, int width) {
        for (int du = 0; du < width; du++) {
            if (!cells.contains(new FaceCell(startU + du, v))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the same plane, u and v mapping as DomainBoundaryFaceKey.of, so a 1x1 merged rectangle
     * equals the key of would build for that cell.
     */
    private static FaceUnit faceUnit(BlockPos roundedCenter, BlockPos innerCell, Direction face) {
        int plane;
        int u;
        int v;
        switch (face.m_122434_()) {
            case X -> {
                plane = innerCell.m_123341_() + (face == Direction.EAST ? 1 : 0) - roundedCenter.m_123341_();
                u = innerCell.m_123343_() - roundedCenter.m_123343_();
                v = innerCell.m_123342_() - roundedCenter.m_123342_();
            }
            case Y -> {
                plane = innerCell.m_123342_() + (face == Direction.UP ? 1 : 0) - roundedCenter.m_123342_();
                u = innerCell.m_123341_() - roundedCenter.m_123341_();
                v = innerCell.m_123343_() - roundedCenter.m_123343_();
            }
            case Z -> {
                plane = innerCell.m_123343_() + (face == Direction.SOUTH ? 1 : 0) - roundedCenter.m_123343_();
                u = innerCell.m_123341_() - roundedCenter.m_123341_();
                v = innerCell.m_123342_() - roundedCenter.m_123342_();
            }
            default -> throw new IllegalStateException("Unexpected axis: " + face.m_122434_());
        }
        return new FaceUnit(face, plane, u, v);
    }

    private static AABB faceArea(DomainBoundaryFaceKey key, Vec3 center) {
        return faceArea(key.face(), key.plane(), key.minU(), key.minV(), key.maxU(), key.maxV(), center);
    }

    /**
     * Builds a box of zero thickness on the face plane in world coordinates, with the axes mapped
     * as in DomainBoundaryFaceKey. Example: EAST, plane 3, u 0..1, v 0..1 with rounded center (10,
     * 65, -3) gives x = 13, y 65..66, z -3..-2.
     */
    private static AABB faceArea(Direction face, int plane, int minU, int minV, int maxU, int maxV, Vec3 center) {
        BlockPos roundedCenter = roundedCenterPos(center);
        return switch (face.m_122434_()) {
            case X -> {
                double x = roundedCenter.m_123341_() + plane;
                double y0 = roundedCenter.m_123342_() + minV;
                double z0 = roundedCenter.m_123343_() + minU;
                yield new AABB(x, y0, z0, x, roundedCenter.m_123342_() + maxV, roundedCenter.m_123343_() + maxU);
            }
            case Y -> {
                double y = roundedCenter.m_123342_() + plane;
                double x0 = roundedCenter.m_123341_() + minU;
                double z0 = roundedCenter.m_123343_() + minV;
                yield new AABB(x0, y, z0, roundedCenter.m_123341_() + maxU, y, roundedCenter.m_123343_() + maxV);
            }
            case Z -> {
                double z = roundedCenter.m_123343_() + plane;
                double x0 = roundedCenter.m_123341_() + minU;
                double y0 = roundedCenter.m_123342_() + minV;
                yield new AABB(x0, y0, z, roundedCenter.m_123341_() + maxU, roundedCenter.m_123342_() + maxV, z);
            }
        };
    }

    private static BlockPos roundedCenterPos(Vec3 center) {
        return new BlockPos((int) Math.round(center.f_82479_), (int) Math.round(center.f_82480_), (int) Math.round(center.f_82481_));
    }

    /**
     * Groups cells by direction and plane offset, so only cells on one flat sheet are merged
     * together.
     */
    private record PlaneKey(Direction face, int plane) {
    }

    /**
     * A unit cell's position within its plane, as offsets from the rounded center.
     */
    private record FaceCell(int u, int v) {
    }

    private record FaceUnit(Direction face, int plane, int u, int v) {
    }

    /**
     * Keys and face units are built from innerBoundaryCell, the wall cell next to the lattice
     * interior.
     */
    private record BoundaryPassage(BlockPos outerBoundaryCell, BlockPos innerBoundaryCell) {
    }

    /**
     * sourceArea lies in the exterior level, and destinationCenter is the mapped point on the
     * interior boundary.
     */
    record PortalFaceSpec(DomainBoundaryFaceKey key, Direction face, AABB sourceArea, Vec3 destinationCenter) {
    }
}
