/*
 * Decides which block name each position in a domain should hold by banding its squared distance
 * to the barrier lattice against the radius. The outer one-block band takes the outside block and
 * the next band takes the inside block, with openings for some domainId values. The interior only
 * yields floor blocks in a layer from yFloor down to four below it. resolveDomainBlocks reads the
 * three names from the owner's persistent data after JjcDomainRuntimes prepares them. The
 * closed-build variant adds a per-cell filter and also fills occupied cells above the floor. A
 * null result means the position is left alone.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.jujutsu.barrier.jjc.JjcDomainRuntimes;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class DomainBarrierBlockResolver {
	private static final String IN_BARRIER = "jujutsucraft:in_barrier";
	private static final String DOMAIN_GRASS = "jujutsucraft:domain_grass";
	private static final String DOMAIN_WATER = "jujutsucraft:domain_water";
	private static final String DOMAIN_SAND = "jujutsucraft:domain_sand";
	private static final String DOMAIN_FENCE = "jujutsucraft:domain_fence";
	private static final String DOMAIN_STONE_BRICKS = "jujutsucraft:domain_stone_bricks";
	private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");

	private DomainBarrierBlockResolver() {
	}

	static DomainBlocks resolveDomainBlocks(Entity owner) {
		JjcDomainRuntimes.prepareDomainBlocks(owner);
		return new DomainBlocks(
				owner.getPersistentData().m_128461_("domain_outside"),
				owner.getPersistentData().m_128461_("domain_inside"),
				owner.getPersistentData().m_128461_("domain_floor")
		);
	}

	@Nullable
	static String resolveDesiredBlockName(DomainBlocks blocks, BlockPos pos, Vec3 center, Vec3 patternAnchor,
			double radius, double domainId, boolean barrierlessDomain) {
		// This overload derives the squared distance from the lattice and takes the floor as one
		// below the center's y.
		double distanceSquared = BarrierLatticeGeometry.distanceSquaredToBarrierLattice(center, pos);
		return resolveDesiredBlockName(blocks, pos, center, patternAnchor, radius, distanceSquared, center.f_82480_ - 1.0,
				domainId, barrierlessDomain);
	}

	@Nullable
	static String resolveDesiredBlockName(DomainBlocks blocks, BlockPos pos, Vec3 center, Vec3 patternAnchor,
			double radius, double distanceSquared, double yFloor, double domainId, boolean barrierlessDomain) {
		if (blocks == null || pos == null || center == null || patternAnchor == null || radius <= 0.0D) {
			return null;
		}
		// With radius 10, d² of 100 or more is outside the domain, 81 to 99 gets the outside
		// block, and 64 to 80 goes to the inside shell. Anything below 64 falls through to floor
		// logic. Math.max clamps the inner thresholds, so for radius 0.5 every d² below 0.25
		// becomes outside block.
		if (distanceSquared >= radius * radius) {
			return null;
		}
		if (distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D)) {
			return blocks.outside();
		}
		if (distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D)) {
			return resolveInsideShellBlock(blocks, pos, center, yFloor, domainId);
		}
		// With yFloor 63, only interior y 59 through 63 receive a floor block.
		if (pos.m_123342_() > yFloor || pos.m_123342_() < yFloor - 4.0D) {
			return null;
		}
		return resolveFloorBlock(blocks, pos, center, patternAnchor, radius, distanceSquared, yFloor, domainId);
	}

	@Nullable
	static String resolveClosedBarrierBuildBlockName(DomainBlocks blocks, LevelAccessor world, BlockPos pos,
			BlockState currentState, Vec3 center, Vec3 patternAnchor, double radius, double distanceSquared,
			double yFloor, double domainId, double closeType, boolean cover, boolean failed) {
		// The band checks below match the other overload's but run only on cells the filter
		// accepts.
		if (!shouldProcessClosedBarrierBuildCell(world, pos, currentState, distanceSquared, yFloor, domainId, radius)) {
			return null;
		}
		if (distanceSquared >= radius * radius) {
			return null;
		}
		if (distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D)) {
			return blocks.outside();
		}
		if (distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D)) {
			return resolveInsideShellBlock(blocks, pos, center, yFloor, domainId);
		}
		// Above the floor, a cell where m_46859_ is false becomes the floor block only when
		// closeType is negative and neither cover nor failed is set. Otherwise it becomes
		// IN_BARRIER. Cells where it is true stay untouched.
		if (pos.m_123342_() > yFloor) {
			if (!world.m_46859_(pos)) {
				return closeType < 0.0D && !cover && !failed ? blocks.floor() : IN_BARRIER;
			}
			return null;
		}
		if (pos.m_123342_() < yFloor - 4.0D) {
			return null;
		}
		return resolveFloorBlock(blocks, pos, center, patternAnchor, radius, distanceSquared, yFloor, domainId);
	}

	/**
	 * Entities are lifted for cells at or below the floor, or in either of the two outer shell
	 * bands.
	 */
	static boolean shouldLiftEntitiesForClosedBuildCell(BlockPos pos, double distanceSquared, double yFloor, double radius) {
		if (pos == null) {
			return false;
		}
		return pos.m_123342_() <= yFloor
				|| distanceSquared < radius * radius
						&& distanceSquared >= Math.max(0.0D, radius - 2.0D) * Math.max(0.0D, radius - 2.0D);
	}

	private static boolean shouldProcessClosedBarrierBuildCell(LevelAccessor world, BlockPos pos, BlockState currentState,
			double distanceSquared, double yFloor, double domainId, double radius) {
		if (world == null || pos == null || currentState == null) {
			return false;
		}
		// Cells already holding a barrier-tagged block are always processed.
		if (currentState.m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
			return true;
		}
		boolean outsideShell = distanceSquared < radius * radius
				&& distanceSquared >= Math.max(0.0D, radius - 1.0D) * Math.max(0.0D, radius - 1.0D);
		// With yFloor 63 and depth 2, y 62 passes (62 > 61) while y 61 falls to the neighbour
		// check below.
		double floorScanDepth = domainId == 8.0D || domainId == 21.0D ? 2.0D : 1.0D;
		if (pos.m_123342_() > yFloor - floorScanDepth || outsideShell) {
			return true;
		}
		// Deeper cells are processed only when m_60795_ is false for the cell or for any of its
		// six face neighbours.
		return !currentState.m_60795_()
				|| !world.m_8055_(pos.m_122029_()).m_60795_()
				|| !world.m_8055_(pos.m_122024_()).m_60795_()
				|| !world.m_8055_(pos.m_7494_()).m_60795_()
				|| !world.m_8055_(pos.m_7495_()).m_60795_()
				|| !world.m_8055_(pos.m_122019_()).m_60795_()
				|| !world.m_8055_(pos.m_122012_()).m_60795_();
	}

	private static String resolveInsideShellBlock(DomainBlocks blocks, BlockPos pos, Vec3 center, double yFloor,
			double domainId) {
		int roundedX = (int) Math.round(center.f_82479_);
		int roundedY = (int) Math.round(center.f_82480_);
		int roundedZ = (int) Math.round(center.f_82481_);
		// With rounded center x 100, columns 98, 102 and 107 keep the inside block (|dx| % 5 == 2)
		// and other columns become IN_BARRIER. The floor row always keeps it.
		if (domainId == 1.0D) {
			return pos.m_123342_() == yFloor || Math.abs(pos.m_123341_() - roundedX) % 5 == 2 ? blocks.inside() : IN_BARRIER;
		}
		if (domainId != 15.0D) {
			return blocks.inside();
		}
		// Unlike x and y, the z axis keeps openings where the remainder is 4.
		boolean keepOpen = pos.m_123342_() == yFloor
				|| Math.abs(pos.m_123341_() - roundedX) % 5 == 2
				|| Math.abs(pos.m_123342_() - roundedY) % 5 == 2
				|| Math.abs(pos.m_123343_() - roundedZ) % 5 == 4;
		return keepOpen ? blocks.inside() : IN_BARRIER;
	}

	private static String resolveFloorBlock(DomainBlocks blocks, BlockPos pos, Vec3 center, Vec3 patternAnchor,
			double radius, double distanceSquared, double yFloor, double domainId) {
		// For radius 20, anchor distance below 13.5 gives grass, below 18 gives sand, and beyond
		// that water. Layers more than half a block below yFloor always get sand instead of water.
		if (domainId == 8.0D) {
			double patternDistanceSquared = patternDistanceSquared(pos, patternAnchor);
			if (patternDistanceSquared < radius * 0.675D * (radius * 0.675D)) {
				return DOMAIN_GRASS;
			}
			if (patternDistanceSquared < radius * 0.9D * (radius * 0.9D) || pos.m_123342_() < yFloor - 0.5D) {
				return DOMAIN_SAND;
			}
			return DOMAIN_WATER;
		}
		if (domainId != 21.0D) {
			if (domainId == 27.0D) {
				// The inner half of the radius keeps the floor block, and the ring outside it is
				// stone bricks.
				return distanceSquared < radius * 0.5D * (radius * 0.5D) ? blocks.floor() : DOMAIN_STONE_BRICKS;
			}
			return blocks.floor();
		}
		// With center x 0 and radius 10, lower layers at x above 5 that are no more than 1.5 below
		// the floor turn to water. At floor height only x 4 becomes fence and the rest is
		// IN_BARRIER.
		if (pos.m_123342_() < yFloor - 0.5D) {
			if (pos.m_123341_() > center.f_82479_ + radius * 0.5D && pos.m_123342_() >= yFloor - 1.5D) {
				return DOMAIN_WATER;
			}
			return blocks.floor();
		}
		if (pos.m_123341_() < center.f_82479_ + radius * 0.5D
				&& pos.m_123341_() >= center.f_82479_ + radius * 0.5D - 1.0D) {
			return DOMAIN_FENCE;
		}
		return IN_BARRIER;
	}

	private static double patternDistanceSquared(BlockPos pos, Vec3 patternAnchor) {
		// The anchor is rounded so the pattern lines up with whole block coordinates.
		double dx = pos.m_123341_() - Math.round(patternAnchor.f_82479_);
		double dy = pos.m_123342_() - Math.round(patternAnchor.f_82480_);
		double dz = pos.m_123343_() - Math.round(patternAnchor.f_82481_);
		return dx * dx + dy * dy + dz * dz;
	}

	record DomainBlocks(String outside, String inside, String floor) {
	}
}
