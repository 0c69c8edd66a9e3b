/*
 * Holds a replaceable reader that pulls the original block state string and block entity tag out
 * of a shadow block entity. Until install is called, every read returns null. Install rejects
 * null, and read also returns null for a null block entity without calling the reader.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Barrier-module access point for reading the original block snapshot held by a shadow block entity.
 */
public final class DomainShadowBlockSnapshotAccess {
    private static Reader reader = blockEntity -> null;

    private DomainShadowBlockSnapshotAccess() {
    }

    public static void install(Reader value) {
        reader = Objects.requireNonNull(value, "value");
    }

    @Nullable
    static Snapshot read(@Nullable BlockEntity blockEntity) {
        return blockEntity == null ? null : reader.read(blockEntity);
    }

    public interface Reader {
        @Nullable
        Snapshot read(BlockEntity shadowBlockEntity);
    }

    public record Snapshot(String originalState, @Nullable CompoundTag originalBlockEntityTag) {
    }
}
