/*
 * Swaps the block at a position between an ordinary block, a block in the jujutsucraft:barrier tag
 * and the domain-hole block, while keeping the replaced block's serialized state and block-entity
 * tag so the original can be put back. placeBarrierBlock and placeDomainHoleBlock store that
 * original under the "old_block" key and the OLD_BLOCK_ENTITY entry of the new block entity.
 * removeBarrierBlock and restoreDomainHoleBarrier read those entries back. The capture helpers and
 * the three scope classes split the same work around a placement, repair or restore that the
 * caller supplies: the capture has to happen before the block changes, and the settle, attach or
 * restore step after it. Containers are emptied before their block entity is removed, so their
 * items remain only in the snapshot.
 */
package com.miravio.jja.jujutsu.barrier;

import com.miravio.jja.jujutsu.barrier.persistence.BarrierEntityData;
import com.miravio.jja.world.jjc.content.JjcBlock;
import com.miravio.jja.world.jjc.content.JjcBlocks;
import com.miravio.jja.world.persistence.EntityPersistentData;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Handles vanilla-to-barrier-to-hole block transitions and their block-entity preservation. */
public final class BarrierBlockRestorationService {
    /**
     * Tag id tested by isBarrierBlock; every state in this block tag counts as a barrier, and
     * resolveRestoredState refuses to restore any such state.
     */
    private static final ResourceLocation BARRIER_TAG_ID = ResourceLocation.fromNamespaceAndPath("jujutsucraft", "barrier");

    private BarrierBlockRestorationService() {
    }

    /**
     * Returns false and changes nothing when an argument is null or the position already holds
     * exactly desiredState. It also returns false when m_7731_ returns false, but by then the old
     * block entity has already been discarded. A barrier or hole that already carries an old_block
     * entry passes that original on, so the intermediate block is not recorded.
     */
    public static boolean placeBarrierBlock(final ServerLevel level, final BlockPos pos, final BlockState desiredState) {
        if (level == null || pos == null || desiredState == null) {
            return false;
        }
        final BlockState currentState = level.m_8055_(pos);
        if (currentState.equals(desiredState)) {
            return false;
        }

        // Must run before discardCurrentBlockEntity, which empties containers and removes the
        // block entity that the snapshot is read from.
        final OriginalBlockSnapshot snapshot = resolveOriginalBlockSnapshot(level, pos, currentState);
        discardCurrentBlockEntity(level, pos, currentState);
        if (!level.m_7731_(pos, desiredState, 3)) {
            return false;
        }

        final BlockEntity placedBlockEntity = level.m_7702_(pos);
        // Only a placed state that has a block entity can hold the snapshot; without one the
        // original is recorded nowhere.
        if (placedBlockEntity != null) {
            persistOriginalBlockSnapshot(placedBlockEntity, snapshot);
        }
        // Notify comparators of both the replaced and the new state.
        updateContainerOutputSignal(level, pos, currentState);
        updateContainerOutputSignal(level, pos, desiredState);
        return true;
    }

    /**
     * Puts back the block recorded when the barrier or hole was placed, ignoring the result of
     * m_7731_ and returning true whenever a barrier or hole stood there. For a barrier with no
     * shadow snapshot and a blank old_block, the fallback is the barrier's own state, which
     * resolveRestoredState turns into the default state of Blocks.f_50016_.
     */
    public static boolean removeBarrierBlock(final ServerLevel level, final BlockPos pos) {
        if (level == null || pos == null) {
            return false;
        }
        final BlockState state = level.m_8055_(pos);
        if (!isBarrierBlock(state) && !isDomainHoleBlock(state)) {
            return false;
        }

        final OriginalBlockSnapshot snapshot = resolveOriginalBlockSnapshot(level, pos, state);
        final BlockState restoredState = resolveRestoredState(snapshot.blockName());
        discardCurrentBlockEntity(level, pos, state);
        level.m_7731_(pos, restoredState, 3);
        // Runs after the new state is set, so the tag is loaded into the block entity that the new
        // state has; a null tag or a barrier at pos is skipped.
        restoreOriginalBlockEntity(level, pos, snapshot.blockEntityTag());
        updateContainerOutputSignal(level, pos, state);
        updateContainerOutputSignal(level, pos, restoredState);
        return true;
    }

    /**
     * Turns a barrier into a domain hole and copies the barrier's original onto the hole. It also
     * stores barrierState itself under "old_barrier" so that restoreDomainHoleBarrier can rebuild
     * it. The caller must pass the state currently at pos, because it is used to find the original
     * and the block entity to discard.
     */
    public static boolean placeDomainHoleBlock(final ServerLevel level, final BlockPos pos, final BlockState barrierState, final double delayTime) {
        if (level == null || pos == null || !isBarrierBlock(barrierState)) {
            return false;
        }

        final OriginalBlockSnapshot snapshot = resolveOriginalBlockSnapshot(level, pos, barrierState);
        discardCurrentBlockEntity(level, pos, barrierState);
        final BlockState domainHoleState = JjcBlocks.get(JjcBlock.DOMAIN_HOLE).m_49966_();
        if (!level.m_7731_(pos, domainHoleState, 3)) {
            return false;
        }

        final BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) {
            blockEntity.getPersistentData().m_128359_("old_block", snapshot.blockName());
            blockEntity.getPersistentData().m_128359_("old_barrier", serializeBlockState(barrierState));
            // A negative delay is stored as 0.0: -2.5 becomes 0.0, while 4.0 stays 4.0.
            blockEntity.getPersistentData().m_128347_("delay_time", Math.max(0.0D, delayTime));
            persistOriginalBlockEntitySnapshot(blockEntity, snapshot.blockEntityTag());
        }
        updateContainerOutputSignal(level, pos, barrierState);
        updateContainerOutputSignal(level, pos, domainHoleState);
        return true;
    }

    /**
     * Reverses placeDomainHoleBlock by parsing "old_barrier". An empty or unparsable value, or one
     * that is not a barrier, returns false and leaves the hole in place. Success goes through
     * placeBarrierBlock, which carries the hole's stored original forward when
     * resolveOriginalBlockSnapshot finds it.
     */
    public static boolean restoreDomainHoleBarrier(final ServerLevel level, final BlockPos pos) {
        if (level == null || pos == null || !isDomainHoleBlock(level.m_8055_(pos))) {
            return false;
        }

        final BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) {
            return false;
        }
        final BlockState barrierState = resolveBlockState(blockEntity.getPersistentData().m_128461_("old_barrier"));
        return barrierState != null && isBarrierBlock(barrierState) && placeBarrierBlock(level, pos, barrierState);
    }

    /** Captures the current block entity, runs the placement and stores the capture on the placed barrier. */
    public static boolean replaceBarrierPreservingBlockEntity(final LevelAccessor world, final BlockPos pos, final BlockState replacementState, final BooleanSupplier placement) {
        // Capture must run before placement; when it finds data it already empties containers and
        // removes the old block entity. The snapshot is attached to a barrier at pos, or loaded
        // back into the block left at pos when placement returns false.
        final CompoundTag snapshot = captureOriginalBlockEntity(world, pos, replacementState);
        final boolean placed = placement.getAsBoolean();
        settleCapturedBlockEntity(world, pos, snapshot, placed);
        return placed;
    }

    /** Captures the current block entity before a barrier placement; call afterPlacement once it is done. */
    public static BarrierReplacementScope beginBarrierReplacement(final LevelAccessor world, final BlockPos pos, final BlockState replacementState) {
        return new BarrierReplacementScope(world, pos, captureOriginalBlockEntity(world, pos, replacementState));
    }

    /**
     * Holds the capture from beginBarrierReplacement until the caller reports the placement
     * result. afterPlacement settles only once, and later calls return at once; a null snapshot
     * makes it do nothing.
     */
    public static final class BarrierReplacementScope {
        private final LevelAccessor world;
        private final BlockPos pos;
        private final CompoundTag snapshot;
        private boolean completed;

        private BarrierReplacementScope(final LevelAccessor world, final BlockPos pos, final CompoundTag snapshot) {
            this.world = world;
            this.pos = pos;
            this.snapshot = snapshot;
        }

        public void afterPlacement(final boolean placed) {
            if (completed) {
                return;
            }
            completed = true;
            settleCapturedBlockEntity(world, pos, snapshot, placed);
        }
    }

    /**
     * Captures the block entity at the position, or the original one stored on a barrier there,
     * before a native block replacement.
     */
    @Nullable
    public static CompoundTag captureNativeReplacementBlockEntity(final LevelAccessor world, final BlockPos pos) {
        // Unlike captureOriginalBlockEntity, this does not check a replacement state and neither
        // empties containers nor removes the block entity; it only reads. It returns null outside
        // a ServerLevel.
        if (!(world instanceof final ServerLevel level) || pos == null) {
            return null;
        }
        final BlockState currentState = level.m_8055_(pos);
        return resolveOriginalBlockEntitySnapshot(currentState, level.m_7702_(pos));
    }

    /** Stores a block entity captured before a native replacement on the barrier now at the position. */
    public static void attachNativeReplacementBlockEntity(final LevelAccessor world, final BlockPos pos, @Nullable final CompoundTag snapshot) {
        attachOriginalBlockEntity(world, pos, snapshot);
    }

    /** Keeps the original block entity stored at the position across a domain-hole repair. */
    public static void preserveOriginalBlockEntityAfterHoleRepair(final LevelAccessor world, final BlockPos pos, final Runnable repairBlock) {
        // Reads OLD_BLOCK_ENTITY without requiring a barrier, so a domain hole's entry is captured
        // as well. After the repair it is reattached only if a barrier then stands at pos.
        final CompoundTag snapshot = extractOriginalBlockEntity(world, pos, false);
        repairBlock.run();
        attachOriginalBlockEntity(world, pos, snapshot);
    }

    /** Captures the stored original block entity before a hole repair; call afterRepair once it is done. */
    public static HoleRepairScope beginHoleRepair(final LevelAccessor world, final BlockPos pos) {
        return new HoleRepairScope(world, pos, extractOriginalBlockEntity(world, pos, false));
    }

    /**
     * Same as preserveOriginalBlockEntityAfterHoleRepair split into two calls; afterRepair
     * reattaches once, and repeated calls do nothing.
     */
    public static final class HoleRepairScope {
        private final LevelAccessor world;
        private final BlockPos pos;
        private final CompoundTag snapshot;
        private boolean completed;

        private HoleRepairScope(final LevelAccessor world, final BlockPos pos, final CompoundTag snapshot) {
            this.world = world;
            this.pos = pos;
            this.snapshot = snapshot;
        }

        public void afterRepair() {
            if (completed) {
                return;
            }
            completed = true;
            attachOriginalBlockEntity(world, pos, snapshot);
        }
    }

    /** Preserves a vanilla block entity through a barrier deactivation write with no exception path. */
    public static void restoreOriginalBlockEntityAfterBarrierRemoval(final LevelAccessor world, final BlockPos pos, final Runnable restoreBlock) {
        // Only a barrier at pos yields a snapshot. After restoreBlock runs, the tag is loaded into
        // whatever block entity is then at pos, unless a barrier is still there.
        final CompoundTag snapshot = extractOriginalBlockEntity(world, pos, true);
        restoreBlock.run();
        if (world instanceof final ServerLevel level && pos != null && snapshot != null) {
            restoreOriginalBlockEntity(level, pos, snapshot);
        }
    }

    /** Scoped variant of restoreOriginalBlockEntityAfterBarrierRemoval; closing restores the block entity. */
    public static BarrierRemovalScope beginBarrierRemoval(final LevelAccessor world, final BlockPos pos) {
        return new BarrierRemovalScope(world, pos, extractOriginalBlockEntity(world, pos, true));
    }

    /**
     * Meant for try-with-resources; close restores at most once. noop builds a scope with all
     * fields null, whose close only sets the flag.
     */
    public static final class BarrierRemovalScope implements AutoCloseable {
        @Nullable private final LevelAccessor world;
        @Nullable private final BlockPos pos;
        @Nullable private final CompoundTag snapshot;

        private boolean closed;

        private BarrierRemovalScope(@Nullable final LevelAccessor world, @Nullable final BlockPos pos, @Nullable final CompoundTag snapshot) {
            this.world = world;
            this.pos = pos;
            this.snapshot = snapshot;
        }

        public static BarrierRemovalScope noop() {
            return new BarrierRemovalScope(null, null, null);
        }

        @Override
        public void close() {
            if (closed) {
                return;
            }
            closed = true;
            if (world instanceof final ServerLevel level && pos != null && snapshot != null) {
                restoreOriginalBlockEntity(level, pos, snapshot);
            }
        }
    }

    public static boolean isBarrierBlock(final BlockState state) {
        return state != null && state.m_204336_(BlockTags.create(BARRIER_TAG_ID));
    }

    public static boolean isDomainHoleBlock(final BlockState state) {
        return state != null && state.m_60713_(JjcBlocks.get(JjcBlock.DOMAIN_HOLE));
    }

    public static String serializeBlockState(final BlockState state) {
        return BlockStateParser.m_116769_(state);
    }

    /**
     * Parses against the built-in block registry after normalizeBlockStateName. Blank input or a
     * CommandSyntaxException gives null, so callers must handle null.
     */
    @Nullable
    public static BlockState resolveBlockState(final String blockName) {
        if (blockName == null || blockName.isBlank()) {
            return null;
        }
        try {
            return BlockStateParser.m_245437_(builtInBlockLookup(), normalizeBlockStateName(blockName), false).f_234748_();
        } catch (final CommandSyntaxException exception) {
            return null;
        }
    }

    /**
     * Never returns null or a barrier. An unparsable name and a barrier state both become the
     * default state of Blocks.f_50016_, so restoring can never bring a barrier back.
     */
    public static BlockState resolveRestoredState(final String blockName) {
        final BlockState restoredState = resolveBlockState(blockName);
        return restoredState == null || isBarrierBlock(restoredState) ? Blocks.f_50016_.m_49966_() : restoredState;
    }

    /**
     * Adds the "minecraft:" namespace when the id before any '[' has no colon, and keeps the
     * properties. For example " stone " becomes "minecraft:stone", "oak_log[axis=x]" becomes
     * "minecraft:oak_log[axis=x]", and "mod:block" is unchanged; null or blank gives
     * "minecraft:air".
     */
    public static String normalizeBlockStateName(final String blockName) {
        final String normalized = blockName == null ? "" : blockName.trim();
        if (normalized.isEmpty()) {
            return "minecraft:air";
        }
        final int propertyStart = normalized.indexOf('[');
        final String blockId = propertyStart >= 0 ? normalized.substring(0, propertyStart) : normalized;
        return blockId.contains(":") ? normalized : "minecraft:" + normalized;
    }

    /**
     * Returns null and changes nothing unless the world is a ServerLevel and replacementState is a
     * barrier. When a snapshot exists, the container behind it is emptied, and if the current
     * state passes m_155947_, the block entity is removed before the caller's placement runs.
     */
    @Nullable
    private static CompoundTag captureOriginalBlockEntity(final LevelAccessor world, final BlockPos pos, final BlockState replacementState) {
        if (!(world instanceof final ServerLevel level) || pos == null || replacementState == null || !isBarrierBlock(replacementState)) {
            return null;
        }

        final BlockState currentState = level.m_8055_(pos);
        final BlockEntity currentBlockEntity = level.m_7702_(pos);
        final CompoundTag snapshot = resolveOriginalBlockEntitySnapshot(currentState, currentBlockEntity);
        if (snapshot != null) {
            // The snapshot now holds the contents; empty the old block entity so nothing is dropped.
            clearContainerContents(currentBlockEntity);
            if (currentState.m_155947_()) {
                level.m_46747_(pos);
            }
        }
        return snapshot;
    }

    /** Attaches the capture to a barrier at pos, or loads it back into the block left there when placement failed. */
    private static void settleCapturedBlockEntity(final LevelAccessor world, final BlockPos pos, @Nullable final CompoundTag snapshot, final boolean placed) {
        // When placed is false, the snapshot is loaded back into the block at pos unless a barrier
        // stands there. The attach step still runs first, in case a barrier is present anyway.
        attachOriginalBlockEntity(world, pos, snapshot);
        if (!placed && world instanceof final ServerLevel level && pos != null) {
            restoreOriginalBlockEntity(level, pos, snapshot);
        }
    }

    /**
     * Stores the snapshot as OLD_BLOCK_ENTITY only when the block entity at pos has a barrier
     * state. A null snapshot, a world that is not a ServerLevel, or a block that is not a barrier
     * leaves everything unchanged, so an existing entry is never cleared here.
     */
    private static void attachOriginalBlockEntity(final LevelAccessor world, final BlockPos pos, @Nullable final CompoundTag snapshot) {
        if (!(world instanceof final ServerLevel level) || pos == null || snapshot == null) {
            return;
        }
        final BlockEntity placedBlockEntity = level.m_7702_(pos);
        if (placedBlockEntity != null && isBarrierBlock(placedBlockEntity.m_58900_())) {
            persistOriginalBlockEntitySnapshot(placedBlockEntity, snapshot);
            placedBlockEntity.m_6596_();
        }
    }

    @Nullable
    private static CompoundTag extractOriginalBlockEntity(final LevelAccessor world, final BlockPos pos, final boolean requireBarrier) {
        if (!(world instanceof final ServerLevel level) || pos == null) {
            return null;
        }
        if (requireBarrier && !isBarrierBlock(level.m_8055_(pos))) {
            return null;
        }

        final BlockEntity blockEntity = level.m_7702_(pos);
        return blockEntity != null && EntityPersistentData.contains(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY)
                ? EntityPersistentData.get(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY).m_6426_()
                : null;
    }

    /**
     * Searches for the original in this order. A state that passes neither m_155947_ nor the
     * barrier test is its own original with no tag; next comes the installed shadow reader; then a
     * non-blank "old_block" on a hole or barrier block entity; last, the current state together
     * with its m_187480_ tag.
     */
    private static OriginalBlockSnapshot resolveOriginalBlockSnapshot(final ServerLevel level, final BlockPos pos, final BlockState state) {
        if (!state.m_155947_() && !isBarrierBlock(state)) {
            return new OriginalBlockSnapshot(serializeBlockState(state), null);
        }

        final BlockEntity blockEntity = level.m_7702_(pos);
        final BarrierShadowBlockSnapshotAccess.Snapshot shadowSnapshot = BarrierShadowBlockSnapshotAccess.read(blockEntity);
        if (shadowSnapshot != null) {
            return new OriginalBlockSnapshot(shadowSnapshot.originalState(), shadowSnapshot.originalBlockEntityTag());
        }

        if ((isDomainHoleBlock(state) || isBarrierBlock(state)) && blockEntity != null) {
            final String oldBlockName = blockEntity.getPersistentData().m_128461_("old_block");
            // A blank old_block means nothing was recorded, so the block falls through and is
            // treated as its own original below.
            if (!oldBlockName.isBlank()) {
                return new OriginalBlockSnapshot(oldBlockName, resolveStoredOriginalBlockEntity(blockEntity));
            }
        }

        final CompoundTag originalBlockEntityTag = state.m_155947_() && blockEntity != null ? blockEntity.m_187480_() : null;
        return new OriginalBlockSnapshot(serializeBlockState(state), originalBlockEntityTag);
    }

    @Nullable
    private static CompoundTag resolveOriginalBlockEntitySnapshot(final BlockState currentState, @Nullable final BlockEntity currentBlockEntity) {
        if (currentBlockEntity == null) {
            return null;
        }
        if (isBarrierBlock(currentState)) {
            final CompoundTag stored = resolveStoredOriginalBlockEntity(currentBlockEntity);
            if (stored != null) {
                return stored;
            }
        }
        return currentState.m_155947_() ? currentBlockEntity.m_187480_() : null;
    }

    @Nullable
    private static CompoundTag resolveStoredOriginalBlockEntity(final BlockEntity blockEntity) {
        return EntityPersistentData.contains(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY)
                ? EntityPersistentData.get(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY).m_6426_()
                : null;
    }

    /**
     * old_block is written in every case, even when the block-entity tag is null.
     */
    private static void persistOriginalBlockSnapshot(final BlockEntity blockEntity, final OriginalBlockSnapshot snapshot) {
        blockEntity.getPersistentData().m_128359_("old_block", snapshot.blockName());
        persistOriginalBlockEntitySnapshot(blockEntity, snapshot.blockEntityTag());
        blockEntity.m_6596_();
    }

    /**
     * A null tag clears any earlier OLD_BLOCK_ENTITY entry, so the stored entry always matches the
     * latest snapshot.
     */
    private static void persistOriginalBlockEntitySnapshot(final BlockEntity blockEntity, @Nullable final CompoundTag snapshot) {
        if (snapshot != null) {
            EntityPersistentData.set(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY, snapshot.m_6426_());
        } else {
            EntityPersistentData.clear(blockEntity, BarrierEntityData.OLD_BLOCK_ENTITY);
        }
    }

    /**
     * Empties a container before m_46747_, so its items survive only in a snapshot taken earlier;
     * states that fail m_155947_ are skipped.
     */
    private static void discardCurrentBlockEntity(final ServerLevel level, final BlockPos pos, final BlockState state) {
        if (!state.m_155947_()) {
            return;
        }
        final BlockEntity currentBlockEntity = level.m_7702_(pos);
        if (currentBlockEntity != null) {
            clearContainerContents(currentBlockEntity);
            level.m_46747_(pos);
        }
    }

    /**
     * Skips a null tag and a barrier at pos, so a barrier's block entity is never overwritten with
     * the original's data. Does nothing when the new state has no block entity.
     */
    private static void restoreOriginalBlockEntity(final ServerLevel level, final BlockPos pos, @Nullable final CompoundTag originalBlockEntityTag) {
        if (originalBlockEntityTag == null || isBarrierBlock(level.m_8055_(pos))) {
            return;
        }
        final BlockEntity restoredBlockEntity = level.m_7702_(pos);
        if (restoredBlockEntity != null) {
            restoredBlockEntity.m_142466_(originalBlockEntityTag.m_6426_());
            restoredBlockEntity.m_6596_();
        }
    }

    private static void clearContainerContents(@Nullable final BlockEntity blockEntity) {
        if (blockEntity instanceof final Container container) {
            for (int slot = 0; slot < container.m_6643_(); slot++) {
                container.m_6836_(slot, ItemStack.f_41583_);
            }
            blockEntity.m_6596_();
        }
    }

    /**
     * Called in turn with the replaced state and the new state; m_46717_ runs only for a state
     * where m_60807_ holds.
     */
    private static void updateContainerOutputSignal(final ServerLevel level, final BlockPos pos, final BlockState state) {
        final Block block = state.m_60734_();
        if (state.m_60807_()) {
            level.m_46717_(pos, block);
        }
    }

    /**
     * Names are resolved against BuiltInRegistries only; no level or server registry is consulted.
     */
    private static HolderLookup<Block> builtInBlockLookup() {
        return RegistryAccess.m_206165_(BuiltInRegistries.f_257047_).m_255025_(Registries.f_256747_);
    }

    /**
     * blockName is the serialized or stored state string that resolveRestoredState parses, and
     * blockEntityTag is null when the original had no block-entity data.
     */
    private record OriginalBlockSnapshot(String blockName, @Nullable CompoundTag blockEntityTag) {
    }
}
