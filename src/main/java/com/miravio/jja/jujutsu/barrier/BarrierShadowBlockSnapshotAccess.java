/*
 * Lets other code decide how a shadow-block snapshot is read from a block entity;
 * resolveOriginalBlockSnapshot asks it before any stored old_block data. The default reader
 * returns null for every block entity, so no snapshot is found until install is called.
 */
package com.miravio.jja.jujutsu.barrier;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Pluggable reader for shadow-block snapshots consulted during barrier restoration. */
public final class BarrierShadowBlockSnapshotAccess {
    private static Reader reader = blockEntity -> null;

    private BarrierShadowBlockSnapshotAccess() {
    }

    public static void install(final Reader value) {
        reader = Objects.requireNonNull(value, "value");
    }

    @Nullable
    static Snapshot read(@Nullable final BlockEntity blockEntity) {
        // A null block entity never reaches the installed reader.
        return blockEntity == null ? null : reader.read(blockEntity);
    }

    public interface Reader {
        @Nullable Snapshot read(BlockEntity blockEntity);
    }

    /**
     * originalState is used as the block name string that resolveBlockState later parses; a null
     * tag means no block-entity data.
     */
    public record Snapshot(String originalState, @Nullable CompoundTag originalBlockEntityTag) {
    }
}
