/*
 * Finds straight runs of open cells that cross the boundary wall band around a domain center and
 * turns them into flat, axis-aligned portal rectangles. The public collectPortalShapes walks
 * outward from each open hole, validates the outer and inner ends of the passage through
 * resolveBoundaryPassage, and records the outward side of the inner cell as one unit in a grid per
 * face and plane. connectedMeshCells splits each grid into edge-connected groups, and each group
 * becomes a PortalShape whose key bounds the group and whose cellAreas list its unit squares.
 * Every coordinate is an offset from the center rounded to whole blocks, shared by faceUnit and
 * faceArea so keys map back to world boxes.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;

import java.util.ArrayDeque;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class ScaledDomainBoundaryPortalLayout {
    // Thickness of the boundary wall band, in blocks; a passage must cross exactly this many cells.
    private static final int WALL_THICKNESS_BLOCKS = 2;

    private ScaledDomainBoundaryPortalLayout() {
    }

    static List<PortalShape> collectPortalShapes(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            double radius,
            Set<BlockPos> domainBoundaryHoles,
            Predicate<BlockPos> openCellPredicate) {
        if (center == null || domainBoundaryHoles == null || domainBoundaryHoles.isEmpty()) {
            return List.of();
        }
        // With no predicate, a cell counts as open only when it is itself one of the holes.
        Predicate<BlockPos> resolvedOpenCellPredicate = openCellPredicate == null ? domainBoundaryHoles::contains : openCellPredicate;
        BlockPos roundedCenter = roundedCenterPos(center);
    Map<PlaneKey, Set<PortalMeshCell>> cellsByPlane = new HashMap<>();
        // Several holes on one passage resolve to the same inner cell and face, and the per-plane
        // HashSet keeps that unit once.
        for (BlockPos hole : domainBoundaryHoles) {
            if (hole == null || !isBoundaryPassageCandidate(center, hole, radius) || !resolvedOpenCellPredicate.test(hole)) {
                continue;
            }
            // Every hole tries all six directions; each direction with a complete passage adds one
            // unit.
            for (Direction face : Direction.values()) {
                BoundaryPassage passage = resolveBoundaryPassage(center, radius, hole, face, resolvedOpenCellPredicate);
                if (passage != null) {
                    addFaceUnit(cellsByPlane, faceUnit(roundedCenter, passage.innerBoundaryCell(), face));
                }
            }
        }
        return collectPortalShapes(dimension, sessionId, center, radius, cellsByPlane);
    }

    private static List<PortalShape> collectPortalShapes(
            ResourceKey<Level> dimension,
            UUID sessionId,
            Vec3 center,
            double radius,
            Map<PlaneKey, Set<PortalMeshCell>> cellsByPlane) {
        List<PortalShape> result = new ArrayList<>();
        for (Map.Entry<PlaneKey, Set<PortalMeshCell>> entry : cellsByPlane.entrySet()) {
            for (Set<PortalMeshCell> component : connectedMeshCells(entry.getValue())) {
                // Bounds are half-open, one past the largest cell: cells (0,0) and (1,0) give u
                // 0..2 and v 0..1. The key spans this bounding rectangle, which for an L-shaped
                // group also covers cells outside it, while cellAreas holds one unit rectangle per
                // real cell.
                int minU = component.stream().mapToInt(PortalMeshCell::u).min().orElseThrow();
                int minV = component.stream().mapToInt(PortalMeshCell::v).min().orElseThrow();
                int maxU = component.stream().mapToInt(PortalMeshCell::u).max().orElseThrow() + 1;
                int maxV = component.stream().mapToInt(PortalMeshCell::v).max().orElseThrow() + 1;
                DomainBoundaryFaceKey key = DomainBoundaryFaceKey.ofRectangle(
                        dimension, sessionId, radius, entry.getKey().face(), entry.getKey().plane(), minU, minV, maxU, maxV);
                List<AABB> cellAreas = component.stream()
                        .sorted(Comparator.comparingInt(PortalMeshCell::v).thenComparingInt(PortalMeshCell::u))
                        .map(cell -> faceArea(
                                DomainBoundaryFaceKey.ofRectangle(
                                        dimension,
                                        sessionId,
                                        radius,
                                        entry.getKey().face(),
                                        entry.getKey().plane(),
                                        cell.u(),
                                        cell.v(),
                                        cell.u() + 1,
                                        cell.v() + 1),
                                center))
                        .toList();
                result.add(new PortalShape(key, faceArea(key, center), cellAreas));
            }
        }
        // HashMap order is unspecified, so shapes are sorted by face ordinal, plane, minV then
        // minU to give the same order for the same input.
        result.sort(Comparator
                .comparing((PortalShape shape) -> shape.key().face().ordinal())
                .thenComparingInt(shape -> shape.key().plane())
                .thenComparingInt(shape -> shape.key().minV())
                .thenComparingInt(shape -> shape.key().minU()));
        return result;
    }

    static boolean isBoundaryPassageCandidate(Vec3 center, BlockPos pos, double radius) {
        if (center == null || pos == null || radius < 0.0D) {
            return false;
        }
        // Candidates lie between radius minus the wall thickness (inclusive) and radius
        // (exclusive): radius 10 accepts squared distances from 64 up to but not including 100,
        // and radius 1 clamps the inner bound to 0, giving 0 up to 1.
        double distanceSquared = BarrierLatticeGeometry.distanceSquaredToBarrierLattice(center, pos);
        double outerRadiusSqr = radius * radius;
        double innerRadius = Math.max(0.0D, radius - WALL_THICKNESS_BLOCKS);
        double innerRadiusSqr = innerRadius * innerRadius;
        return distanceSquared < outerRadiusSqr && distanceSquared >= innerRadiusSqr;
    }

    static AABB faceArea(DomainBoundaryFaceKey key, Vec3 center) {
        BlockPos roundedCenter = roundedCenterPos(center);
        // Builds a zero-thickness box on the face's axis at rounded center plus plane; the two
        // other axes span minU..maxU and minV..maxV, with u and v tied to axes the same way
        // faceUnit ties them.
        return switch (key.face().m_122434_()) {
            case X -> {
                double x = roundedCenter.m_123341_() + key.plane();
                yield new AABB(
                        x,
                        roundedCenter.m_123342_() + key.minV(),
                        roundedCenter.m_123343_() + key.minU(),
                        x,
                        roundedCenter.m_123342_() + key.maxV(),
                        roundedCenter.m_123343_() + key.maxU());
            }
            case Y -> {
                double y = roundedCenter.m_123342_() + key.plane();
                yield new AABB(
                        roundedCenter.m_123341_() + key.minU(),
                        y,
                        roundedCenter.m_123343_() + key.minV(),
                        roundedCenter.m_123341_() + key.maxU(),
                        y,
                        roundedCenter.m_123343_() + key.maxV());
            }
            case Z -> {
                double z = roundedCenter.m_123343_() + key.plane();
                yield new AABB(
                        roundedCenter.m_123341_() + key.minU(),
                        roundedCenter.m_123342_() + key.minV(),
                        z,
                        roundedCenter.m_123341_() + key.maxU(),
                        roundedCenter.m_123342_() + key.maxV(),
                        z);
            }
        };
    }

    private static void addFaceUnit(Map<PlaneKey, Set<PortalMeshCell>> cellsByPlane, FaceUnit unit) {
        cellsByPlane.computeIfAbsent(new PlaneKey(unit.face(), unit.plane()), ignored -> new HashSet<>())
                .add(new PortalMeshCell(unit.u(), unit.v()));
    }

    private static boolean isOutwardBoundaryFace(Vec3 center, BlockPos pos, double radius, Direction face) {
        return isBoundaryPassageCandidate(center, pos, radius)
                && !BarrierLatticeGeometry.isWithinBarrierLattice(center, pos.m_121945_(face), radius);
    }

    private static BoundaryPassage resolveBoundaryPassage(
            Vec3 center,
            double radius,
            BlockPos openCell,
            Direction outwardFace,
            Predicate<BlockPos> openCellPredicate) {
        // Three checks in order: walk outward to the last band cell before the lattice edge,
        // require the cell beyond it to be open and outside the lattice, then walk back inward
        // through the wall and require an open cell inside the lattice behind it. Any failed check
        // means no passage for this hole and direction.
        BlockPos outerBoundaryCell = resolveOutwardBoundaryCell(center, radius, openCell, outwardFace, openCellPredicate);
        if (outerBoundaryCell == null) {
            return null;
        }

        BlockPos outsideCell = outerBoundaryCell.m_121945_(outwardFace);
        if (BarrierLatticeGeometry.isWithinBarrierLattice(center, outsideCell, radius)
                || !openCellPredicate.test(outsideCell)) {
            return null;
        }

        BlockPos innerBoundaryCell = resolveInnerBoundaryCell(
                center,
                radius,
                outerBoundaryCell,
                outwardFace.m_122424_(),
                openCellPredicate);
        if (innerBoundaryCell == null) {
            return null;
        }

        return new BoundaryPassage(outerBoundaryCell, innerBoundaryCell);
    }

    private static BlockPos resolveOutwardBoundaryCell(
            Vec3 center,
            double radius,
            BlockPos openCell,
            Direction outwardFace,
            Predicate<BlockPos> openCellPredicate) {
        BlockPos cursor = openCell;
        int scanLimit = resolvePassageScanLimit(radius);
        // The walk returns null as soon as it leaves the wall band or meets a closed cell, and
        // also when scanLimit steps pass without reaching an outward face.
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

        // The outer cell counts as depth 1, so with WALL_THICKNESS_BLOCKS at 2 this loop steps
        // inward once and every passage is exactly two cells deep.
        for (int depth = 1; depth < WALL_THICKNESS_BLOCKS; depth++) {
            BlockPos next = cursor.m_121945_(inwardFace);
            if (!isBoundaryPassageCandidate(center, next, radius) || !openCellPredicate.test(next)) {
                return null;
            }
            cursor = next;
        }

        // The cell past the inner end must be inside the lattice and open, so a wall run that ends
        // against a closed cell is not a passage.
        BlockPos insideCell = cursor.m_121945_(inwardFace);
        return BarrierLatticeGeometry.isWithinBarrierLattice(center, insideCell, radius)
                && openCellPredicate.test(insideCell)
                ? cursor
                : null;
    }

    private static int resolvePassageScanLimit(double radius) {
        // Bounds the outward walk by roughly the diameter plus the wall: radius 10 gives ceil(20 +
        // 2 + 1) = 23 steps, while radius 0 or below gives 3.
        return Math.max(WALL_THICKNESS_BLOCKS, (int) Math.ceil(Math.max(0.0D, radius) * 2.0D + WALL_THICKNESS_BLOCKS + 1));
    }

    static List<Set<PortalMeshCell>> connectedMeshCells(Set<PortalMeshCell> cells) {
        List<Set<PortalMeshCell>> result = new ArrayList<>();
        // Works on a copy, so the caller's set is untouched; an empty set yields an empty list.
        Set<PortalMeshCell> remaining = new HashSet<>(cells);
        while (!remaining.isEmpty()) {
            // Seeding each group with the lowest remaining (v, u) cell makes group order
            // repeatable despite HashSet iteration.
            PortalMeshCell first = remaining.stream()
                    .min(Comparator.comparingInt(PortalMeshCell::v).thenComparingInt(PortalMeshCell::u))
                    .orElseThrow();
            Set<PortalMeshCell> component = new HashSet<>();
            ArrayDeque<PortalMeshCell> queue = new ArrayDeque<>();
            queue.add(first);
            remaining.remove(first);
            while (!queue.isEmpty()) {
                PortalMeshCell cell = queue.removeFirst();
                component.add(cell);
                for (PortalMeshCell neighbor : List.of(
                        new PortalMeshCell(cell.u() - 1, cell.v()),
                        new PortalMeshCell(cell.u() + 1, cell.v()),
                        new PortalMeshCell(cell.u(), cell.v() - 1),
                        new PortalMeshCell(cell.u(), cell.v() + 1))) {
                    // Removing a neighbor from remaining as it is queued visits each cell once and
                    // puts it in exactly one group; only edge neighbors connect, diagonals do not.
                    if (remaining.remove(neighbor)) {
                        queue.addLast(neighbor);
                    }
                }
            }
            result.add(component);
        }
        return result;
    }

    private static FaceUnit faceUnit(BlockPos roundedCenter, BlockPos innerCell, Direction face) {
        // Plane is measured along the face's axis and gets one added for EAST, UP and SOUTH, so it
        // names the inner cell's side facing that direction; u and v are the two other offsets in
        // the order faceArea reads them back.
        return switch (face.m_122434_()) {
            case X -> new FaceUnit(
                    face,
                    innerCell.m_123341_() + (face == Direction.EAST ? 1 : 0) - roundedCenter.m_123341_(),
                    innerCell.m_123343_() - roundedCenter.m_123343_(),
                    innerCell.m_123342_() - roundedCenter.m_123342_());
            case Y -> new FaceUnit(
                    face,
                    innerCell.m_123342_() + (face == Direction.UP ? 1 : 0) - roundedCenter.m_123342_(),
                    innerCell.m_123341_() - roundedCenter.m_123341_(),
                    innerCell.m_123343_() - roundedCenter.m_123343_());
            case Z -> new FaceUnit(
                    face,
                    innerCell.m_123343_() + (face == Direction.SOUTH ? 1 : 0) - roundedCenter.m_123343_(),
                    innerCell.m_123341_() - roundedCenter.m_123341_(),
                    innerCell.m_123342_() - roundedCenter.m_123342_());
            default -> throw new IllegalStateException("Unexpected axis: " + String.valueOf(face.m_122434_()));
        };
    }

    private static BlockPos roundedCenterPos(Vec3 center) {
        // Math.round sends halves upward, so center components 0.6, 64.4 and -3.5 become 1, 64 and
        // -3.
        return new BlockPos(
                (int) Math.round(center.f_82479_),
                (int) Math.round(center.f_82480_),
                (int) Math.round(center.f_82481_));
    }

    private record FaceUnit(Direction face, int plane, int u, int v) {
    }

    private record BoundaryPassage(BlockPos outerBoundaryCell, BlockPos innerBoundaryCell) {
    }

    private record PlaneKey(Direction face, int plane) {
    }

    /**
     * One unit square of a plane's grid, in block offsets from the rounded center along that
     * face's u and v axes.
     */
    record PortalMeshCell(int u, int v) {
    }

    /**
     * key and sourceArea cover a group's bounding rectangle; cellAreas hold its unit squares
     * ordered by v then u.
     */
    record PortalShape(DomainBoundaryFaceKey key, AABB sourceArea, List<AABB> cellAreas) {
    }
}
