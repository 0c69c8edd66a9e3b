/*
 * Keeps the NBT of a block entity that is being replaced by a barrier-tagged block, so it can be
 * put back when the barrier goes. The steps must run in order. captureForDomainReplacement runs
 * before placement: it saves the data, empties container slots and removes the old block entity.
 * attachSnapshotToPlacedBarrier runs after placement and stores the copy in the barrier's
 * persistent data under jja_old_block_entity. The extract methods read that copy back, and
 * restoreOriginalBlockEntity loads it into the block entity that replaced the barrier. Every
 * method acts only on a ServerLevel.
 */
package com.miravio.jja.feature.jja.domain.de;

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

/**
 * 領域展開時にバリアへ置換する元ブロック BlockEntity のスナップショット管理。
 */
public final class DomainBlockEntitySnapshotService {
    private static final ResourceLocation BARRIER_TAG_ID =
            ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");
    private static final String KEY_OLD_BLOCK_ENTITY = "jja_old_block_entity";

    private DomainBlockEntitySnapshotService() {
    }

    /**
     * If placement fails, the snapshot is loaded back into whatever block entity is at pos. This
     * matters because capture has already emptied the container and removed the block entity.
     */
    public static boolean replaceForDomainReplacement(
            LevelAccessor world,
            BlockPos pos,
            BlockState replacementState,
            BlockPlacement placement) {
        CompoundTag snapshot = captureForDomainReplacement(world, pos, replacementState);
        boolean placed = placement.place();
        attachSnapshotToPlacedBarrier(world, pos, snapshot);
        if (!placed) {
            restoreOriginalBlockEntity(world, pos, snapshot);
        }
        return placed;
    }

    @Nullable
    public static CompoundTag captureForDomainReplacement(
            LevelAccessor world,
            BlockPos pos,
            BlockState replacementState) {
        if (!(world instanceof ServerLevel level) || pos == null || replacementState == null) {
            return null;
        }
        // Only replacement by a barrier-tagged state is snapshotted; any other replacement returns
        // null and changes nothing.
        if (!replacementState.m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
            return null;
        }

        BlockState currentState = level.m_8055_(pos);
        BlockEntity currentBlockEntity = level.m_7702_(pos);
        CompoundTag snapshot = resolveSnapshot(currentState, currentBlockEntity);
        if (snapshot == null) {
            return null;
        }

        // Emptying the slots leaves the items held only in the snapshot, so the block change that
        // follows has nothing in the container to spill.
        clearContainerContents(currentBlockEntity);
        if (currentState.m_155947_()) {
            level.m_46747_(pos);
        }
        return snapshot;
    }

    public static void attachSnapshotToPlacedBarrier(
            LevelAccessor world,
            BlockPos pos,
            @Nullable CompoundTag snapshot) {
        if (!(world instanceof ServerLevel level) || pos == null || snapshot == null) {
            return;
        }
        BlockEntity placedBlockEntity = level.m_7702_(pos);
        // Stores the snapshot only when the block now at pos is barrier-tagged, so a placement
        // that put something else there carries no stored data.
        if (placedBlockEntity != null && placedBlockEntity.m_58900_().m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
            placedBlockEntity.getPersistentData().m_128365_(KEY_OLD_BLOCK_ENTITY, snapshot.m_6426_());
            placedBlockEntity.m_6596_();
        }
    }

    @Nullable
    public static CompoundTag extractStoredOriginalBlockEntity(LevelAccessor world, BlockPos pos) {
        if (!(world instanceof ServerLevel level) || pos == null) {
            return null;
        }
        if (!level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
            return null;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        // Type 10 is the NBT compound tag id, so a key holding any other tag type is ignored.
        if (blockEntity != null && blockEntity.getPersistentData().m_128425_(KEY_OLD_BLOCK_ENTITY, 10)) {
            return blockEntity.getPersistentData().m_128469_(KEY_OLD_BLOCK_ENTITY).m_6426_();
        }
        return null;
    }

    /**
     * Unlike extractStoredOriginalBlockEntity, this does not check that the block is
     * barrier-tagged; it reads the key from any block entity that holds it.
     */
    @Nullable
    public static CompoundTag extractStoredOriginalBlockEntityCarrier(LevelAccessor world, BlockPos pos) {
        if (!(world instanceof ServerLevel level) || pos == null) {
            return null;
        }
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null && blockEntity.getPersistentData().m_128425_(KEY_OLD_BLOCK_ENTITY, 10)) {
            return blockEntity.getPersistentData().m_128469_(KEY_OLD_BLOCK_ENTITY).m_6426_();
        }
        return null;
    }

    /**
     * Does nothing while pos still holds a barrier-tagged block, or when no block entity exists
     * there to receive the data.
     */
    public static void restoreOriginalBlockEntity(
            LevelAccessor world,
            BlockPos pos,
            @Nullable CompoundTag snapshot) {
        if (!(world instanceof ServerLevel level) || pos == null || snapshot == null) {
            return;
        }
        if (level.m_8055_(pos).m_204336_(BlockTags.create(BARRIER_TAG_ID))) {
            return;
        }
        BlockEntity restoredBlockEntity = level.m_7702_(pos);
        if (restoredBlockEntity != null) {
            restoredBlockEntity.m_142466_(snapshot.m_6426_());
            restoredBlockEntity.m_6596_();
        }
    }

    @Nullable
    private static CompoundTag resolveSnapshot(BlockState currentState, @Nullable BlockEntity currentBlockEntity) {
        if (currentBlockEntity == null) {
            return null;
        }
        // When an existing barrier is replaced again, its stored original is passed on rather than
        // the barrier's own data, so repeated replacement keeps the first original.
        if (currentState.m_204336_(BlockTags.create(BARRIER_TAG_ID))
                && currentBlockEntity.getPersistentData().m_128425_(KEY_OLD_BLOCK_ENTITY, 10)) {
            return currentBlockEntity.getPersistentData().m_128469_(KEY_OLD_BLOCK_ENTITY).m_6426_();
        }
        // Otherwise saves the full block entity only when currentState.m_155947_() holds.
        return currentState.m_155947_() ? currentBlockEntity.m_187480_() : null;
    }

    /**
     * Overwrites every slot with ItemStack.f_41583_ and marks the block entity changed;
     * non-container block entities are left alone.
     */
    private static void clearContainerContents(@Nullable BlockEntity blockEntity) {
        if (!(blockEntity instanceof Container container)) {
            return;
        }
        for (int slot = 0; slot < container.m_6643_(); slot++) {
            container.m_6836_(slot, ItemStack.f_41583_);
        }
        blockEntity.m_6596_();
    }

    /**
     * Caller-supplied placement action whose result tells replaceForDomainReplacement whether to
     * restore the original.
     */
    @FunctionalInterface
    public interface BlockPlacement {
        boolean place();
    }
}
