/*
 * Pairs the block cells of two spherical shells, the exterior and interior spheres of a
 * DomainSpaceTransform, in a many-to-many mapping. create enumerates both shells and projects each
 * exterior cell along its direction from the exterior center onto the interior sphere, keeping the
 * same depth below the surface. It then snaps the projected point to the nearest interior shell
 * cell. The finished maps answer lookups in either direction and are built once. Cells with no
 * partner give an empty set.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;

final class DomainBoundaryCellMap {
	private final Map<BlockPos, Set<BlockPos>> exteriorByInterior;
	private final Map<BlockPos, Set<BlockPos>> interiorByExterior;
	private final Set<BlockPos> exteriorCells;

	private DomainBoundaryCellMap(Map<BlockPos, Set<BlockPos>> exteriorByInterior, Map<BlockPos, Set<BlockPos>> interiorByExterior, Set<BlockPos> exteriorCells) {
		this.exteriorByInterior = exteriorByInterior;
		this.interiorByExterior = interiorByExterior;
		this.exteriorCells = exteriorCells;
	}

	static DomainBoundaryCellMap create(DomainSpaceTransform transform) {
		Set<BlockPos> interiorShell = shellCells(transform.interiorCenter(), transform.interiorRadius());
		Set<BlockPos> exteriorShell = shellCells(transform.exteriorCenter(), transform.exteriorRadius());
		Map<BlockPos, Set<BlockPos>> exteriorByInterior = new HashMap<>();
		Map<BlockPos, Set<BlockPos>> interiorByExterior = new HashMap<>();
		Vec3 exteriorCenter = roundedCenter(transform.exteriorCenter());
		Vec3 interiorCenter = roundedCenter(transform.interiorCenter());
		for (BlockPos exteriorCell : exteriorShell) {
			Vec3 exteriorOffset = Vec3.m_82528_(exteriorCell).m_82546_(exteriorCenter);
			double exteriorDistance = exteriorOffset.m_82553_();
			// A cell at the rounded center has no direction to project along, so it is skipped.
			// The negated comparison also skips a NaN distance.
			if (!(exteriorDistance > 0.0D)) {
				continue;
			}
			// Depth below the exterior surface is carried over to the interior sphere. For
			// example, exterior radius 20 and a cell at distance 19 give depth 1. With interior
			// radius 8, the target then lies 7 from the interior center in the same direction.
			double depth = transform.exteriorRadius() - exteriorDistance;
			Vec3 direction = exteriorOffset.m_82490_(1.0D / exteriorDistance);
			Vec3 target = interiorCenter.m_82549_(direction.m_82490_(transform.interiorRadius() - depth));
			// The block holding the target point is only a first guess. nearestShellCell searches
			// around it for a real shell cell.
			BlockPos interiorCell = nearestShellCell(BlockPos.m_274446_(target), target, interiorShell);
			exteriorByInterior.computeIfAbsent(interiorCell, ignored -> new HashSet<>()).add(exteriorCell.m_7949_());
			interiorByExterior.computeIfAbsent(exteriorCell.m_7949_(), ignored -> new HashSet<>()).add(interiorCell);
		}
		// Holds an unmodifiable copy of the whole exterior shell, including the skipped center
		// cell. This set can therefore be larger than mappedExteriorCells.
		return new DomainBoundaryCellMap(exteriorByInterior, interiorByExterior, Set.copyOf(exteriorShell));
	}

	Set<BlockPos> exteriorForInterior(BlockPos interiorCell) {
		return this.exteriorByInterior.getOrDefault(interiorCell, Set.of());
	}

	Set<BlockPos> interiorForExterior(BlockPos exteriorCell) {
		return this.interiorByExterior.getOrDefault(exteriorCell, Set.of());
	}

	Set<BlockPos> exteriorCells() {
		return this.exteriorCells;
	}

	/**
	 * Builds a new set on every call by merging all the map values. Only exterior cells that
	 * received an interior partner appear in it.
	 */
	Set<BlockPos> mappedExteriorCells() {
		Set<BlockPos> mapped = new HashSet<>();
		this.exteriorByInterior.values().forEach(mapped::addAll);
		return mapped;
	}

	/**
	 * Checks the 5×5×5 cube of 125 cells around approximate and keeps the shell cell closest to
	 * target by squared distance. On a tie, the first cell found in dx, dy, dz order wins. If no
	 * candidate lies in the shell, the exception aborts create.
	 */
	private static BlockPos nearestShellCell(BlockPos approximate, Vec3 target, Set<BlockPos> shell) {
		BlockPos best = null;
		double bestDistance = Double.POSITIVE_INFINITY;
		for (int dx = -2; dx <= 2; dx++) {
			for (int dy = -2; dy <= 2; dy++) {
				for (int dz = -2; dz <= 2; dz++) {
					BlockPos candidate = approximate.m_7918_(dx, dy, dz);
					if (!shell.contains(candidate)) {
						continue;
					}
					double distance = Vec3.m_82528_(candidate).m_82557_(target);
					if (distance < bestDistance) {
						best = candidate.m_7949_();
						bestDistance = distance;
					}
				}
			}
		}
		if (best == null) {

			throw new IllegalStateException("No interior shell cell for exterior domain cell");

		}
		return best;
	}

	/**
	 * The shell is two blocks thick: it keeps cells with (r−2)² ≤ d² < r², measured from the
	 * rounded center. For example, radius 5 keeps squared distances 9 through 24, so (3,0,0) and
	 * (4,0,0) are in but (2,0,0) and (5,0,0) are out.
	 */
	private static Set<BlockPos> shellCells(Vec3 center, double radius) {
		Vec3 rounded = roundedCenter(center);
		int extent = (int) Math.ceil(radius);
		double outerSquared = radius * radius;
		double innerSquared = (radius - 2.0D) * (radius - 2.0D);
		Set<BlockPos> result = new HashSet<>();
		int centerX = (int) rounded.f_82479_;
		int centerY = (int) rounded.f_82480_;
		int centerZ = (int) rounded.f_82481_;
		for (int x = centerX - extent; x <= centerX + extent; x++) {
			double dx = centerX - x;
			for (int y = centerY - extent; y <= centerY + extent; y++) {
				double dy = centerY - y;
				for (int z = centerZ - extent; z <= centerZ + extent; z++) {
					double dz = centerZ - z;
					double distanceSquared = dx * dx + dy * dy + dz * dz;
					if (distanceSquared < outerSquared && distanceSquared >= innerSquared) {
						result.add(new BlockPos(x, y, z));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Rounds each axis to the nearest whole number, so shell enumeration and projection share one
	 * integer-aligned center.
	 */
	private static Vec3 roundedCenter(Vec3 center) {
		return new Vec3(Math.round(center.f_82479_), Math.round(center.f_82480_), Math.round(center.f_82481_));
	}
}
