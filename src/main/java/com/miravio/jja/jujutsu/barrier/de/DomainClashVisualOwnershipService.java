/*
 * Repaints barrier blocks where domains clash so that each block takes the look of the owner it is
 * assigned to. apply gathers barrier-tagged blocks near each owner's barrier lattice and puts them
 * in a fixed order. It then asks DomainClashLayout for per-owner quotas from owner powers and for
 * an owner index per block. An assignment becomes a change only when a usable name differs from
 * the block's current state. Changes are placed last through DomainBarrierCleanup.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.geometry.BarrierLatticeGeometry;
import com.miravio.jja.world.jjc.content.JjcBlock;
import com.miravio.jja.world.jjc.content.JjcBlocks;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

final class DomainClashVisualOwnershipService {
	/**
	 * A block must carry this tag to be collected, or to be repainted for a barrierless owner.
	 */
	private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");

	private DomainClashVisualOwnershipService() {}

	static void apply(ServerLevel level,
			List<DomainClashVisualService.VisualOwner> orderedOwners,
			Map<UUID, Vec3> casterAnchors) {
		List<VisualBlock> blocks = collectVisualBlocks(level, orderedOwners);
		if (blocks.isEmpty()) {
			return;
		}
		// HashMap values come back in no set order, so sorting by a long value from each position
		// gives the layout the same input each run. It also keeps the assignments array aligned
		// index by index with blocks and positions.
		blocks.sort(Comparator.comparingLong(block -> block.pos().m_121878_()));

		double[] powers = orderedOwners.stream()
				.mapToDouble(DomainClashVisualService.VisualOwner::power)
				.toArray();
		// powers, entityIds and the centers below all follow orderedOwners, so slot i always means
		// owner i.
		int[] quotas = DomainClashLayout.resolveQuotas(powers, blocks.size());
		int[] entityIds = orderedOwners.stream()
				.mapToInt(owner -> owner.entity().m_19879_())
				.toArray();
		// Caster anchors are looked up by UUID; an owner missing from the map falls back to its
		// current caster position.
		List<Vec3> visualCenters = DomainClashLayout.resolvePositionedVisualCenters(
				orderedOwners.stream().map(DomainClashVisualService.VisualOwner::center).toList(),
				orderedOwners.stream()
						.map(owner -> casterAnchors.getOrDefault(owner.entity().m_20148_(), owner.casterPosition()))
						.toList(),
				orderedOwners.stream()
						.mapToDouble(DomainClashVisualService.VisualOwner::radius)
						.average()
						.orElse(0.0));
		List<BlockPos> positions = blocks.stream().map(VisualBlock::pos).toList();
		int[] assignments = DomainClashLayout.assignBlockOwnerIndexes(positions, visualCenters, quotas, powers, entityIds);

		List<VisualChange> changes = new ArrayList<>();
		for (int index = 0; index < assignments.length; index++) {
			int ownerIndex = assignments[index];
			// An index outside the owner list leaves the block unchanged.
			if (ownerIndex < 0 || ownerIndex >= orderedOwners.size()) {
				continue;
			}
			VisualBlock block = blocks.get(index);
			DomainClashVisualService.VisualOwner owner = orderedOwners.get(ownerIndex);
			if (owner.barrierlessDomain() && !shouldRepaintOpenClashBarrierBlock(level, block.pos())) {
				continue;
			}
			String desiredBlockName = resolveDesiredBlockName(owner, block);
			// Null, blank or air names, and blocks already showing the wanted state after
			// normalization, produce no change, so repeated passes do not re-place identical
			// blocks.
			if (isInvalidDesiredBlockName(desiredBlockName) || isAlreadyDesiredBarrierBlock(level, block.pos(), desiredBlockName)) {
				continue;
			}
			changes.add(new VisualChange(
					block.pos(),
					desiredBlockName,
					DomainClashLayout.distanceToVisualCenterSqr(visualCenters.get(ownerIndex), block.pos())));
		}
		// Repaint from each owner's visual center outwards.
		changes.sort(Comparator
				.comparingDouble(VisualChange::distanceSquared)
				.thenComparingLong(change -> change.pos().m_121878_()));
		// Nothing is placed until every decision is made, so the level reads above all see the
		// state from before this pass. Equal distances are ordered by the position's long value.
		for (VisualChange change : changes) {
			DomainBarrierCleanup.placeRepaintBarrierBlock(level, change.pos(), change.blockName());
		}
	}

	/**
	 * Pure form of the barrierless repaint rule: (true,false,false) gives true, and
	 * (true,true,false) gives false.
	 */
	static boolean shouldRepaintOpenClashBarrierBlock(boolean barrierBlock,
			boolean inBarrierBlock,
			boolean jujutsuBarrierBlock) {
		return barrierBlock && !inBarrierBlock && !jujutsuBarrierBlock;
	}

	private static List<VisualBlock> collectVisualBlocks(ServerLevel level,
			List<DomainClashVisualService.VisualOwner> owners) {
		Map<BlockPos, VisualBlock> blocks = new HashMap<>();
		for (DomainClashVisualService.VisualOwner owner : owners) {
			// The search box is the center padded by radius plus one block per axis: center 10.5
			// with radius 3 spans floor(6.5)=6 to ceil(14.5)=15.
			int minX = (int) Math.floor(owner.center().f_82479_ - owner.radius() - 1.0);
			int minY = (int) Math.floor(owner.center().f_82480_ - owner.radius() - 1.0);
			int minZ = (int) Math.floor(owner.center().f_82481_ - owner.radius() - 1.0);
			int maxX = (int) Math.ceil(owner.center().f_82479_ + owner.radius() + 1.0);
			int maxY = (int) Math.ceil(owner.center().f_82480_ + owner.radius() + 1.0);
			int maxZ = (int) Math.ceil(owner.center().f_82481_ + owner.radius() + 1.0);
			double radiusSquared = owner.radius() * owner.radius();
			for (BlockPos mutablePos : BlockPos.m_121976_(minX, minY, minZ, maxX, maxY, maxZ)) {
				BlockPos pos = mutablePos.m_7949_();
				BlockState state = level.m_8055_(pos);
				if (!state.m_204336_(BlockTags.create(BARRIER_TAG_ID))
						|| state.m_60713_(JjcBlocks.get(JjcBlock.IN_BARRIER))
						|| state.m_60713_(JjcBlocks.get(JjcBlock.JUJUTSU_BARRIER))) {
					continue;
				}
				double distanceSquared = BarrierLatticeGeometry.distanceSquaredToBarrierLattice(owner.center(), pos);
				// Distance equal to the radius is excluded.
				if (distanceSquared >= radiusSquared) {
					continue;
				}
				// Keep the entry from the owner whose barrier lattice is closest.
				VisualBlock candidate = new VisualBlock(pos, distanceSquared);
				VisualBlock current = blocks.get(pos);
				// On equal distance the owner that came first in list order keeps the block.
				if (current == null || candidate.sourceDistanceSquared() < current.sourceDistanceSquared()) {
					blocks.put(pos, candidate);
				}
			}
		}
		return new ArrayList<>(blocks.values());
	}

	@Nullable
	private static String resolveDesiredBlockName(DomainClashVisualService.VisualOwner owner,
			VisualBlock block) {
		// Barrierless owners always use their floor name, which may be null.
		return owner.barrierlessDomain()
				? owner.blocks().floor()
				: DomainBarrierBlockResolver.resolveDesiredBlockName(
						owner.blocks(),
						block.pos(),
						owner.center(),
						owner.patternAnchor(),
						owner.radius(),
						block.sourceDistanceSquared(),
						owner.floorY(),
						owner.domainId(),
						false);
	}

	private static boolean isInvalidDesiredBlockName(@Nullable String desiredBlockName) {
		String normalized = DomainBarrierCleanup.normalizeBlockStateName(desiredBlockName);
		return normalized.isBlank() || "minecraft:air".equals(normalized);
	}

	private static boolean isAlreadyDesiredBarrierBlock(ServerLevel level,
			BlockPos pos,
			String desiredBlockName) {
		return DomainBarrierCleanup.normalizeBlockStateName(
				DomainBarrierCleanup.serializeBlockState(level.m_8055_(pos)))
				.equals(DomainBarrierCleanup.normalizeBlockStateName(desiredBlockName));
	}

	/**
	 * Reads the current state and feeds its three checks to the pure rule above.
	 */
	private static boolean shouldRepaintOpenClashBarrierBlock(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return shouldRepaintOpenClashBarrierBlock(
				state.m_204336_(BlockTags.create(BARRIER_TAG_ID)),
				state.m_60713_(JjcBlocks.get(JjcBlock.IN_BARRIER)),
				state.m_60713_(JjcBlocks.get(JjcBlock.JUJUTSU_BARRIER)));
	}

	private record VisualChange(BlockPos pos, String blockName, double distanceSquared) {}

	private record VisualBlock(BlockPos pos, double sourceDistanceSquared) {}
}
