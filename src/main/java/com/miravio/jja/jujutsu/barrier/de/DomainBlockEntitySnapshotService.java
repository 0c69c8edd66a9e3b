/*
 * Preserves the block entity data of a block that a domain barrier replaces, storing it on the
 * barrier's own block entity under BarrierEntityData.OLD_BLOCK_ENTITY. replaceForDomainReplacement
 * runs the whole sequence: capture a snapshot and remove the old block entity, run the caller's
 * placement, attach the snapshot to the new barrier, and write it back into the original block if
 * placement failed. The extract methods read the stored tag back later. Every other public method
 * does nothing, or returns null, unless the world is a ServerLevel.
 */
package com.miravio.jja.jujutsu.barrier.de;

import com.miravio.jja.jujutsu.barrier.persistence.BarrierEntityData;
import com.miravio.jja.world.persistence.EntityPersistentData;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

final class DomainBlockEntitySnapshotService {
	/**
	 * Block tag that marks barrier blocks; only states in this tag receive or hand over a
	 * snapshot.
	 */
	private static final ResourceLocation BARRIER_TAG_ID =
		ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");
	private static final String KEY_OLD_BLOCK_ENTITY = "jja_old_block_entity";

	private DomainBlockEntitySnapshotService() {
	}

	/**
	 * Capture must run before placement, because placement replaces the block entity at pos and
	 * the old data would be gone. Attach is called even when placement returned false. It only
	 * writes when the block entity at pos belongs to a barrier state, and restore returns early
	 * when the level state at pos is a barrier, so with a barrier in place the snapshot is
	 * attached rather than restored.
	 */
	public static boolean replaceForDomainReplacement(LevelAccessor world, BlockPos pos,
			BlockState replacementState, BlockPlacement placement) {
		CompoundTag snapshot = captureForDomainReplacement(world, pos, replacementState);
		boolean placed = placement.place();
		attachSnapshotToPlacedBarrier(world, pos, snapshot);
		if (!placed) {
			restoreOriginalBlockEntity(world, pos, snapshot);
		}
		return placed;
	}

	@Nullable
	public static CompoundTag captureForDomainReplacement(LevelAccessor world, BlockPos pos,
			BlockState replacementState) {
		// Returns null with nothing touched unless the replacement is a barrier; replacing with
		// any other block keeps no snapshot.
		if (!(world instanceof ServerLevel level) || pos == null || replacementState == null
				|| !replacementState.m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
			return null;
		}

		BlockState currentState = level.m_8055_(pos);
		BlockEntity currentBlockEntity = level.m_7702_(pos);
		CompoundTag snapshot = resolveSnapshot(currentState, currentBlockEntity);
		if (snapshot == null) {
			return null;
		}

		// Items are emptied only after a snapshot exists, so the contents survive in the snapshot
		// while the block about to be replaced holds none.
		clearContainerContents(currentBlockEntity);
		if (currentState.m_155947_()) {
			level.m_46747_(pos);
		}
		return snapshot;
	}

	public static void attachSnapshotToPlacedBarrier(LevelAccessor world, BlockPos pos,
			@Nullable CompoundTag snapshot) {
		if (!(world instanceof ServerLevel level) || pos == null || snapshot == null) {
			return;
		}

		BlockEntity placedBlockEntity = level.m_7702_(pos);
		// The state check keeps a snapshot off any non-barrier block entity that ends up at pos;
		// marking it changed makes the new data part of what gets saved.
		if (placedBlockEntity != null && placedBlockEntity.m_58900_().m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
			EntityPersistentData.set(placedBlockEntity, BarrierEntityData.OLD_BLOCK_ENTITY, snapshot.m_6426_());
			placedBlockEntity.m_6596_();
		}
	}

	@Nullable
	public static CompoundTag extractStoredOriginalBlockEntity(LevelAccessor world, BlockPos pos) {
		// Hands back the stored snapshot only while the block at pos is still a barrier state.
		if (!(world instanceof ServerLevel level) || pos == null || !level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
			return null;
		}

		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity != null && EntityPersistentData.contains(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY)
			? EntityPersistentData.get(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY).m_6426_()
			: null;
	}

	@Nullable
	public static CompoundTag extractStoredOriginalBlockEntityCarrier(LevelAccessor world, BlockPos pos) {
		// Same read as above but without the barrier-state check, so it also returns data left on
		// a block entity whose state is no longer a barrier.
		if (!(world instanceof ServerLevel level) || pos == null) {
			return null;
		}

		BlockEntity blockEntity = level.m_7702_(pos);
		return blockEntity != null && EntityPersistentData.contains(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY)
			? EntityPersistentData.get(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY).m_6426_()
			: null;
	}

	public static void restoreOriginalBlockEntity(LevelAccessor world, BlockPos pos,
			@Nullable CompoundTag snapshot) {
		if (!(world instanceof ServerLevel level) || pos == null || snapshot == null) {
			return;
		}

		// A barrier at pos means the replacement stuck, and loading the old data would overwrite
		// the barrier's own block entity.
		if (level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
			return;
		}

		BlockEntity restoredBlockEntity = level.m_7702_(pos);
		// With no block entity at pos, the snapshot is dropped without effect.
		if (restoredBlockEntity != null) {
			restoredBlockEntity.m_142466_(snapshot.m_6426_());
			restoredBlockEntity.m_6596_();
		}
	}

	@Nullable
	private static CompoundTag resolveSnapshot(BlockState currentState,
			@Nullable BlockEntity currentBlockEntity) {
		if (currentBlockEntity == null) {
			return null;
		}
		// When the replaced block is itself a barrier holding a snapshot, that inner snapshot is
		// carried forward instead of the barrier's own data, so a domain placed over a domain
		// still leads back to the block that was there first.
		if (currentState.m_204336_(BlockTags.create(BARRIER_TAG_ID))
			&& EntityPersistentData.contains(currentBlockEntity, BarrierEntityData.OLD_BLOCK_ENTITY)) {
			return EntityPersistentData.get(currentBlockEntity, BarrierEntityData.OLD_BLOCK_ENTITY).m_6426_();
		}
		// Otherwise the current block entity's full saved data is taken, or null when the state
		// has no block entity.
		return currentState.m_155947_() ? currentBlockEntity.m_187480_() : null;
	}

	private static void clearContainerContents(@Nullable BlockEntity blockEntity) {
		if (blockEntity instanceof Container container) {
			for (int slot = 0; slot < container.m_6643_(); slot++) {
				container.m_6836_(slot, ItemStack.f_41583_);
			}
			blockEntity.m_6596_();
		}
	}

	@FunctionalInterface
	public interface BlockPlacement {
		boolean place();
	}
}
