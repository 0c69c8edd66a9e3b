/*
 * Serves the shadow teleport port through JjaImmersivePortalsCompat. The chunk loader travels to
 * callers as a plain Object and is pattern-matched back to a ChunkLoader on add and remove.
 */
package com.miravio.jja.integration.immersiveportals;

import com.miravio.jja.jujutsu.ct.character.megumi.ShadowTeleportPort;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;

public final class ImmersiveShadowTeleportAdapter implements ShadowTeleportPort {
    @Override
    public boolean isAvailable() {
        return JjaImmersivePortalsCompat.isAvailable();
    }

    @Nullable
    @Override
    public Object createChunkLoader(ResourceKey<Level> dimension, int x, int z, int radius) {
        return JjaImmersivePortalsCompat.createChunkLoader(dimension, x, z, radius);
    }

    @Override
    public void addChunkLoader(@Nullable Object loader) {
        // Null and any object that is not a ChunkLoader are ignored, so a null from
        // createChunkLoader can be passed through without a check.
        if (loader instanceof ChunkLoader chunkLoader) {
            JjaImmersivePortalsCompat.addGlobalChunkLoader(chunkLoader);
        }
    }

    @Override
    public void removeChunkLoader(@Nullable Object loader) {
        if (loader instanceof ChunkLoader chunkLoader) {
            JjaImmersivePortalsCompat.removeGlobalChunkLoader(chunkLoader);
        }
    }

    @Override
    public boolean teleport(Entity entity, ServerLevel destination, Vec3 position) {
        // Returns false when the mod is unavailable, because the compat layer then returns null
        // without teleporting.
        return JjaImmersivePortalsCompat.teleportEntity(entity, destination, position) != null;
    }
}
