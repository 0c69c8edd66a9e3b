/*
 * Implements the domain portal transport by delegating each operation to
 * JjaImmersivePortalsCompat. Whatever the compat layer creates is wrapped in a handle whose
 * callback undoes it. Chunk loaders are removed again, and portal lists are passed to
 * discardPortals.
 */
package com.miravio.jja.integration.immersiveportals;

import com.miravio.jja.jujutsu.barrier.de.DomainPortalTransport;
import com.miravio.jja.jujutsu.barrier.de.DomainSweepPortalSpec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.chunk_loading.ChunkLoader;
import qouteall.imm_ptl.core.portal.Portal;

public final class ImmersiveDomainPortalAdapter implements DomainPortalTransport {
    @Override
    public boolean isLoaded() {
        return JjaImmersivePortalsCompat.isLoaded();
    }

    @Override
    public boolean isAvailable() {
        return JjaImmersivePortalsCompat.isAvailable();
    }

    @Override
    public LoaderTicket createChunkLoader(ResourceKey<Level> dimension, int chunkX,
            int chunkZ, int radius) {
        ChunkLoader loader = JjaImmersivePortalsCompat.createChunkLoader(dimension, chunkX, chunkZ,
                radius);
        // The compat layer returns null when Immersive Portals is not available, and this method
        // passes that null on instead of a ticket.
        if (loader == null) {
            return null;
        }
        // The loader is registered globally at once. Releasing the ticket removes that same loader
        // instance, and the ticket's first supplier always reports true.
        JjaImmersivePortalsCompat.addGlobalChunkLoader(loader);
        return new LoaderTicket(() -> true,
                () -> JjaImmersivePortalsCompat.removeGlobalChunkLoader(loader));
    }

    @Override
    public Entity moveForLifecycle(Entity entity, ServerLevel level, Vec3 position) {
        Entity moved = JjaImmersivePortalsCompat.teleportEntity(entity, level, position);
        // The compat layer returns null when the mod is unavailable, so that case becomes an
        // exception here instead of the entity silently staying where it was.
        if (moved == null) {
            throw new IllegalStateException("Immersive Portals transport is unavailable");
        }
        return moved;
    }

    @Override
    public BoundaryPortalPair spawnDomainHolePortalPair(UUID ownerId, ServerLevel source,
            ServerLevel target, Direction facing, AABB sourceArea, List<AABB> cells,
            Vec3 destination) {
        List<Portal> portals = JjaImmersivePortalsCompat.spawnDomainHolePortalPair(ownerId, source,
                target, facing, sourceArea, cells, destination);
        // The compat layer returns an empty list when the mod is unavailable and exactly two
        // portals on success, so any other size yields null. The returned handle discards both
        // portals.
        return portals.size() == 2
                ? new BoundaryPortalPair(() -> JjaImmersivePortalsCompat.discardPortals(portals))
                : null;
    }

    @Override
    public SweepPortalCluster spawnDomainSweepPortalCluster(ServerLevel source,
            ServerLevel target, DomainSweepPortalSpec spec) {
        List<Portal> portals = JjaImmersivePortalsCompat.spawnDomainSweepPortalCluster(source,
                target, spec);
        // The same pattern as the hole pair applies, but a successful sweep cluster has four
        // portals: exterior, interior and their two flipped copies.
        return portals.size() == 4
                ? new SweepPortalCluster(() -> JjaImmersivePortalsCompat.discardPortals(portals))
                : null;
    }
}
