/*
 * Gathers counters for one barrier build and, in `finish`, lifts entities standing in recorded
 * cells and writes the counters to the owner's persistent data. Callers record candidates,
 * attempts, placements and lift cells during the build, then call `finish`. `LiftRegion` keeps the
 * distinct cells plus a running bounding box. That lets a single entity query cover every cell,
 * followed by a per-cell overlap test for each entity found.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.DomainEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

final class DomainBarrierBuildExecutionContext {
	/**
	 * Shared by all instances and built lazily by `notLivingTag()`.
	 */
	@Nullable
	private static TagKey<EntityType<?>> notLivingTag;

	private final LiftRegion liftRegion = new LiftRegion();
	private int candidates;
	private int placementAttempts;
	private int placements;
	private int entityQueries;
	private int entityMoves;
	private int planReused;

	/**
	 * Overwrites rather than accumulates, so the last recorded count is the one persisted.
	 */
	void recordCandidates(int candidates) {
		this.candidates = candidates;
	}

	/**
	 * Kept as 1 or 0 so it can be written as a double alongside the other counters.
	 */
	void recordPlanReused(boolean reused) {
		this.planReused = reused ? 1 : 0;
	}

	void recordPlacementAttempt() {
		placementAttempts++;
	}

	void recordPlacement() {
		placements++;
	}

	void addLiftCell(BlockPos pos) {
		liftRegion.add(pos);
	}

	/**
	 * The entity query runs only when at least one lift cell exists. All six counters are written
	 * regardless, so an empty region records 0 queries and 0 moves.
	 */
	void finish(ServerLevel level, double yFloor, Entity owner) {
		if (!liftRegion.isEmpty()) {
			entityQueries++;
			entityMoves += liftEntities(level, yFloor);
		}
		EntityPersistentData.set(owner, DomainEntityData.BUILD_CANDIDATES, (double) candidates);
		EntityPersistentData.set(owner, DomainEntityData.BUILD_PLACEMENT_ATTEMPTS, (double) placementAttempts);
		EntityPersistentData.set(owner, DomainEntityData.BUILD_PLACEMENTS, (double) placements);
		EntityPersistentData.set(owner, DomainEntityData.BUILD_ENTITY_QUERIES, (double) entityQueries);
		EntityPersistentData.set(owner, DomainEntityData.BUILD_ENTITY_MOVES, (double) entityMoves);
		EntityPersistentData.set(owner, DomainEntityData.BUILD_PLAN_REUSED, (double) planReused);
	}

	private int liftEntities(ServerLevel level, double yFloor) {
		int moved = 0;
		// The query box spans every cell. For example, cells (0,5,0) and (10,5,0) give x from 0 to
		// 11, which also covers the gap between them, so `intersects` below filters out entities
		// that are only in the gap.
		for (Entity entity : level.m_6443_(Entity.class, liftRegion.bounds(), candidate -> true)) {
			// Skips entities for which `m_5833_` is true and entity types in the
			// `forge:not_living` tag.
			if (entity.m_5833_() || entity.m_6095_().m_204039_(notLivingTag()))
				continue;
			if (!liftRegion.intersects(entity.m_20191_()))
				continue;
			// Moves the entity to one block above `yFloor`, keeping x, z, yaw and pitch. A
			// player's connection also gets the same values through `m_9774_`.
			entity.m_7678_(entity.m_20185_(), yFloor + 1.0, entity.m_20189_(), entity.m_146908_(), entity.m_146909_());
			if (entity instanceof ServerPlayer serverPlayer) {
				serverPlayer.f_8906_.m_9774_(entity.m_20185_(), yFloor + 1.0, entity.m_20189_(),
						entity.m_146908_(), entity.m_146909_());
			}
			moved++;
		}
		return moved;
	}

	private static TagKey<EntityType<?>> notLivingTag() {
		if (notLivingTag == null)
			notLivingTag = TagKey.m_203882_(Registries.f_256939_,
					ResourceLocation.fromNamespaceAndPath("forge", "not_living"));
		return notLivingTag;
	}

	private static final class LiftRegion {
		private final Set<BlockPos> cells = new HashSet<>();
		/**
		 * Minimums start at `MAX_VALUE` and maximums at `MIN_VALUE`, so the first added cell sets
		 * both. `bounds()` is only meaningful once a cell exists, which `finish` ensures by
		 * checking `isEmpty` first.
		 */
		private int minX = Integer.MAX_VALUE;
		private int minY = Integer.MAX_VALUE;
		private int minZ = Integer.MAX_VALUE;
		private int maxX = Integer.MIN_VALUE;
		private int maxY = Integer.MIN_VALUE;
		private int maxZ = Integer.MIN_VALUE;

		private void add(BlockPos pos) {
			BlockPos immutable = pos.m_7949_();
			// A duplicate cell returns early, so the bounds change only for new cells.
			if (!cells.add(immutable))
				return;
			minX = Math.min(minX, immutable.m_123341_());
			minY = Math.min(minY, immutable.m_123342_());
			minZ = Math.min(minZ, immutable.m_123343_());
			maxX = Math.max(maxX, immutable.m_123341_());
			maxY = Math.max(maxY, immutable.m_123342_());
			maxZ = Math.max(maxZ, immutable.m_123343_());
		}

		private boolean isEmpty() {
			return cells.isEmpty();
		}

		private AABB bounds() {
			// Each cell fills its whole block, hence the +1.0; cell (2,3,4) yields a box from
			// (2,3,4) to (3,4,5).
			return new AABB(minX, minY, minZ, maxX + 1.0, maxY + 1.0, maxZ + 1.0);
		}

		private boolean intersects(AABB box) {
			int sampleMinX = Mth.m_14107_(box.f_82288_);
			int sampleMinY = Mth.m_14107_(box.f_82289_);
			int sampleMinZ = Mth.m_14107_(box.f_82290_);
			// Upper bounds are nudged down so a box ending exactly on a block edge does not sample the next cell.
			int sampleMaxX = Mth.m_14107_(box.f_82291_ - 1.0e-7);
			int sampleMaxY = Mth.m_14107_(box.f_82292_ - 1.0e-7);
			int sampleMaxZ = Mth.m_14107_(box.f_82293_ - 1.0e-7);
			// Tests every integer cell the box touches. For example, a box with x from 1.2 to 2.0
			// samples only x = 1, since floor(1.2) = 1 and floor(2.0 - 1.0e-7) = 1.
			for (int x = sampleMinX; x <= sampleMaxX; x++) {
				for (int y = sampleMinY; y <= sampleMaxY; y++) {
					for (int z = sampleMinZ; z <= sampleMaxZ; z++) {
						if (cells.contains(new BlockPos(x, y, z)))
							return true;
					}
				}
			}
			return false;
		}
	}
}
