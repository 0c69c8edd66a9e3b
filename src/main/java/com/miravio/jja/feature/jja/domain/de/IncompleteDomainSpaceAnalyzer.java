/*
 * Measures how enclosed the open space around a start block is, to decide whether an incomplete
 * domain may form there. analyze flood-fills passable blocks from the start and records narrow
 * openings that lead outward as apertures instead of entering them. It scores closure by comparing
 * the aperture count with the boundary face count of a hemisphere of the radius. It scores
 * fillability by comparing the room size with that hemisphere's volume. The two percentages
 * multiply into a usable percentage, which must reach 80 for the result to be allowed.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class IncompleteDomainSpaceAnalyzer {
	/**
	 * Threshold on usablePct, also turned into the 0.8 ratio that sizes the scan limit.
	 */
	public static final double MIN_USABLE_PCT = 80.0D;
	private static final double MIN_ALLOWED_RATIO = MIN_USABLE_PCT / 100.0D;
	/**
	 * Each aperture counts as this many boundary faces lost when closedPct is computed.
	 */
	private static final double HOLE_PENALTY = 12.0D;
	private static final int SCAN_MARGIN = 256;

	private IncompleteDomainSpaceAnalyzer() {
	}

	public static Result analyze(@Nullable LevelAccessor world, @Nullable BlockPos start, double radius) {
		if (world == null || start == null || radius <= 0.0D) {
			return Result.blocked();
		}
		BlockGetter levelReader = world;
		if (!isPassable(levelReader, start)) {
			return Result.blocked();
		}

		// The radius rounds up, so 2.1 is scanned as 3, and any positive radius scans at least 1.
		int searchRadius = Math.max(1, (int)Math.ceil(radius));
		int maxVolume = countHemisphereVolume(searchRadius);
		// For radius 1: volume 6, 6 / 0.8 = 7.5 rounds to 8, plus the margin of 256 gives 264
		// visited cells before the fill gives up.
		int scanLimit = Math.max(1, (int)Math.ceil(maxVolume / MIN_ALLOWED_RATIO) + SCAN_MARGIN);
		int boundaryFaces = Math.max(1, countHemisphereBoundaryFaces(searchRadius));
		Queue<BlockPos> queue = new ArrayDeque<>();
		Set<BlockPos> visited = new HashSet<>();
		Set<BlockPos> aperture = new HashSet<>();
		BlockPos immutableStart = start.m_7949_();
		queue.add(immutableStart);
		visited.add(immutableStart);
		boolean truncated = false;

		// Flood fill the passable room; cells that open to the outside are recorded as apertures and not expanded.
		while (!queue.isEmpty()) {
			BlockPos current = queue.remove();
			for (Direction direction : Direction.values()) {
				BlockPos candidate = current.m_121945_(direction);
				// Impassable neighbours and positions outside the build height act as walls and
				// are never queued or counted.
				if (isOutsideBuildHeight(world, candidate) || !isPassable(levelReader, candidate)) {
					continue;
				}
				candidate = candidate.m_7949_();
				// Checking both sets classifies each position only once, so an aperture is never
				// counted twice or later absorbed into the room.
				if (aperture.contains(candidate) || visited.contains(candidate)) {
					continue;
				}
				if (isApertureCell(levelReader, immutableStart, current, candidate, direction)) {
					aperture.add(candidate);
					continue;
				}
				visited.add(candidate);
				// Hitting the limit also clears the queue, so the outer loop ends too; a truncated
				// scan scores 0 and is never allowed.
				if (visited.size() > scanLimit) {
					truncated = true;
					queue.clear();
					break;
				}
				queue.add(candidate);
			}
		}

		// roomVolume counts the start and every visited cell but not apertures, while leakCost is
		// the aperture count.
		double closedPct = truncated ? 0.0D : resolveClosedPct(aperture.size(), boundaryFaces);
		double fillablePct = truncated ? 0.0D : resolveFillablePct(maxVolume, visited.size());
		// Closed 90 with fillable 100 gives 90, which is allowed; closed 90 with fillable 75 gives
		// 67.5, which is refused.
		double usablePct = closedPct * fillablePct / 100.0D;
		return new Result(closedPct, fillablePct, usablePct, visited.size(), aperture.size(), usablePct >= MIN_USABLE_PCT);
	}

	/**
	 * Counts lattice points from y 0 upward inside the sphere; radius 1 gives 5 at y 0 plus 1 at y
	 * 1, so 6.
	 */
	static int countHemisphereVolume(int radius) {
		int count = 0;
		int limit = radius * radius;
		for (int x = -radius; x <= radius; x++) {
			for (int y = 0; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					if ((x * x) + (y * y) + (z * z) <= limit) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/**
	 * Counts faces of hemisphere cells whose neighbour lies below y 0 or outside the sphere;
	 * radius 1 gives 1 for the centre, 5 for each of the four side cells and 5 for the top, so 26.
	 */
	static int countHemisphereBoundaryFaces(int radius) {
		int count = 0;
		int limit = radius * radius;
		for (int x = -radius; x <= radius; x++) {
			for (int y = 0; y <= radius; y++) {
				for (int z = -radius; z <= radius; z++) {
					if ((x * x) + (y * y) + (z * z) > limit) {
						continue;
					}
					for (Direction direction : Direction.values()) {
						int nextX = x + direction.m_122429_();
						int nextY = y + direction.m_122430_();
						int nextZ = z + direction.m_122431_();
						if (nextY < 0 || (nextX * nextX) + (nextY * nextY) + (nextZ * nextZ) > limit) {
							count++;
						}
					}
				}
			}
		}
		return count;
	}

	/**
	 * With 5 apertures and 600 faces the result is 100 × (1 − 60/600) = 90; large leak counts are
	 * clamped to 0 rather than going negative.
	 */
	static double resolveClosedPct(int leakCost, int boundaryFaces) {
		if (leakCost <= 0) {
			return 100.0D;
		}
		return Math.max(0.0D, Math.min(100.0D, 100.0D * (1.0D - leakCost * HOLE_PENALTY / Math.max(1, boundaryFaces))));
	}

	/**
	 * A room no larger than the hemisphere scores 100; a larger room scores the ratio, so a
	 * hemisphere volume of 6 against a room of 8 gives 75.
	 */
	static double resolveFillablePct(int maxVolume, int roomVolume) {
		if (roomVolume <= 0) {
			return 0.0D;
		}
		return roomVolume <= maxVolume
				? 100.0D
				: Math.max(0.0D, Math.min(100.0D, 100.0D * maxVolume / roomVolume));
	}

	// A candidate is an aperture when it is enclosed by solids but leads to open space further along the direction.
	private static boolean isApertureCell(BlockGetter world, BlockPos start, BlockPos from, BlockPos candidate, Direction direction) {
		// Cells within distance 2 of the start, measured by m_123333_, are never apertures, so
		// passable cells beside the start join the room.
		if (candidate.m_123333_(start) <= 2) {
			return false;
		}
		int solid6 = countSolid6Neighbors(world, candidate);
		int solid26 = countSolidInCube(world, candidate);
		// Enclosure needs at least 2 impassable face neighbours or at least 12 impassable blocks
		// among the surrounding 26.
		if (solid6 < 2 && solid26 < 12) {
			return false;
		}
		BlockPos beyond1 = candidate.m_121945_(direction);
		BlockPos beyond2 = beyond1.m_121945_(direction);
		// The cell must also lead on: the next two cells along the direction must be passable, and
		// the farther one must have at most 6 impassable blocks around it.
		return !Objects.equals(from, beyond1)
				&& isPassable(world, beyond1)
				&& isPassable(world, beyond2)
				&& countSolidInCube(world, beyond2) <= 6;
	}

	private static int countSolid6Neighbors(BlockGetter world, BlockPos pos) {
		int solid = 0;
		for (Direction direction : Direction.values()) {
			if (!isPassable(world, pos.m_121945_(direction))) {
				solid++;
			}
		}
		return solid;
	}

	private static int countSolidInCube(BlockGetter world, BlockPos pos) {
		int solid = 0;
		for (int x = -1; x <= 1; x++) {
			for (int y = -1; y <= 1; y++) {
				for (int z = -1; z <= 1; z++) {
					// The centre is skipped, so the count ranges from 0 to 26.
					if ((x != 0 || y != 0 || z != 0) && !isPassable(world, pos.m_7918_(x, y, z))) {
						solid++;
					}
				}
			}
		}
		return solid;
	}

	private static boolean isPassable(BlockGetter world, BlockPos pos) {
		BlockState state = world.m_8055_(pos);
		return state.m_60795_()
				|| !state.m_60819_().m_76178_()
				|| state.m_60812_(world, pos).m_83281_();
	}

	private static boolean isOutsideBuildHeight(LevelAccessor world, BlockPos pos) {
		return pos.m_123342_() < world.m_141937_() || pos.m_123342_() >= world.m_151558_();
	}

	public record Result(double closedPct, double fillablePct, double usablePct, int roomVolume, int leakCost, boolean allowed) {
		/**
		 * Returned for a null world or start, a non-positive radius, or an impassable start; all
		 * scores and counts are 0 and allowed is false.
		 */
		static Result blocked() {
			return new Result(0.0D, 0.0D, 0.0D, 0, 0, false);
		}
	}
}
