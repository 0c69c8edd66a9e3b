/*
 * Defines the backend operations scaled domains need: chunk loading, moving entities between
 * levels, and spawning portal pairs or sweep clusters. Each spawned resource comes back as a small
 * handle wrapping a cleanup Runnable. The lifecycle code owns these handles and triggers cleanup
 * through them.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public interface DomainPortalTransport {
    boolean isLoaded();

    boolean isAvailable();

    /**
     * May return null, so callers must handle a missing loader.
     */
    @Nullable
    LoaderTicket createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius);

    @Nullable
    Entity moveForLifecycle(Entity entity, ServerLevel targetLevel, Vec3 position);

    BoundaryPortalPair spawnDomainHolePortalPair(UUID id, ServerLevel sourceLevel, ServerLevel targetLevel,
            Direction facing, AABB sourceOpening, List<AABB> endpointClearBoxes, Vec3 referenceCenter);

    SweepPortalCluster spawnDomainSweepPortalCluster(ServerLevel sourceLevel, ServerLevel targetLevel, DomainSweepPortalSpec spec);

    /**
     * The readiness supplier passed in is not stored. Release is synchronized and guarded by a
     * flag, so the callback runs at most once, even with repeated or concurrent calls.
     */
    final class LoaderTicket {
        private final Runnable release;
        private boolean released;

        public LoaderTicket(BooleanSupplier ignoredReadiness, Runnable release) {
            this.release = release;
        }

        synchronized void release() {
            if (!released) {
                release.run();
                released = true;
            }
        }
    }

    /**
     * Unlike LoaderTicket, discard has no guard, so each call runs the callback again.
     */
    final class BoundaryPortalPair {
        private final Runnable discard;

        public BoundaryPortalPair(Runnable discard) {
            this.discard = discard;
        }

        void discard() {
            discard.run();
        }
    }

    final class SweepPortalCluster {
        private final Runnable discard;

        public SweepPortalCluster(Runnable discard) {
            this.discard = discard;
        }

        void discard() {
            discard.run();
        }
    }
}
