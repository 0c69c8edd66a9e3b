/*
 * Contract for a teleport backend: it reports whether it is available, creates and adds or removes
 * opaque chunk-loader handles for a dimension and chunk area, and moves an entity to a position in
 * a server level.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface ShadowTeleportPort {
    boolean isAvailable();

    @Nullable
    Object createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius);

    void addChunkLoader(@Nullable Object loader);

    void removeChunkLoader(@Nullable Object loader);

    boolean teleport(Entity entity, ServerLevel level, Vec3 position);
}
