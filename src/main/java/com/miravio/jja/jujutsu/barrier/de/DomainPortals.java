/*
 * Gives domain code one static entry point for portal, teleport and chunk loader operations, and
 * forwards each call to whichever DomainPortalPort is installed. Until install is called, a
 * built-in placeholder port answers false, null or an empty list. The placeholder also ignores
 * add, remove, discard and expiry calls, so callers must treat those answers as the feature being
 * absent. The port field is volatile, so a port installed on one thread is seen by later calls on
 * other threads. Each method reads the field once per call.
 */
package com.miravio.jja.jujutsu.barrier.de;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class DomainPortals {
    private static volatile DomainPortalPort port = new UnavailableDomainPortalPort();

    private DomainPortals() {
    }

    /**
     * Replaces the port for all later calls. A null argument throws NullPointerException with the
     * message portalPort and leaves the old port in place.
     */
    public static void install(DomainPortalPort portalPort) {
        port = Objects.requireNonNull(portalPort, "portalPort");
    }

    public static boolean isLoaded() {
        return port.isLoaded();
    }

    public static boolean isAvailable() {
        return port.isAvailable();
    }

    /**
     * Returns an opaque handle from the port, or null when the port cannot make one, as the
     * placeholder always does.
     */
    @Nullable
    public static Object createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) {
        return port.createChunkLoader(dimension, chunkX, chunkZ, radius);
    }

    public static void addGlobalChunkLoader(@Nullable Object chunkLoader) {
        port.addGlobalChunkLoader(chunkLoader);
    }

    public static void removeGlobalChunkLoader(@Nullable Object chunkLoader) {
        port.removeGlobalChunkLoader(chunkLoader);
    }

    public static boolean teleportEntity(Entity entity, ServerLevel targetLevel, Vec3 position) {
        return port.teleportEntity(entity, targetLevel, position);
    }

    /**
     * Returns the port's handles for the pair. The placeholder returns an immutable empty list, so
     * callers must not add to it.
     */
    public static List<Object> spawnScaledDomainBoundaryPortalPair(
            ServerLevel interiorLevel,
            ServerLevel exteriorLevel,
            Direction face,
            AABB holeBox,
            Vec3 expandedCenter
    ) {
        return port.spawnScaledDomainBoundaryPortalPair(interiorLevel, exteriorLevel, face, holeBox, expandedCenter);
    }

    public static void discardPortals(@Nullable List<Object> portalRefs) {
        port.discardPortals(portalRefs);
    }

    public static void setScaledDomainBoundaryPortalExpiresAt(@Nullable List<Object> portalPair, long expiresAtGameTime) {
        port.setScaledDomainBoundaryPortalExpiresAt(portalPair, expiresAtGameTime);
    }

    public static boolean isScaledDomainBoundaryPortalExpired(@Nullable List<Object> portalPair, long gameTime) {
        return port.isScaledDomainBoundaryPortalExpired(portalPair, gameTime);
    }

    public static boolean isScaledDomainBoundaryPortal(@Nullable Entity entity) {
        return port.isScaledDomainBoundaryPortal(entity);
    }

    public static boolean isScaledDomainBoundaryPortalCleanupAllowed() {
        return port.isScaledDomainBoundaryPortalCleanupAllowed();
    }

    /**
     * Fallback used before install: each query reports false, null or an empty list, and each
     * mutation is a no-op, so domain code can run with portal features absent.
     */
    private static final class UnavailableDomainPortalPort implements DomainPortalPort {
        @Override
        public boolean isLoaded() {
            return false;
        }

        @Override
        public boolean isAvailable() {
            return false;
        }

        @Override
        @Nullable
        public Object createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) {
            return null;
        }

        @Override
        public void addGlobalChunkLoader(@Nullable Object chunkLoader) {
        }

        @Override
        public void removeGlobalChunkLoader(@Nullable Object chunkLoader) {
        }

        @Override
        public boolean teleportEntity(Entity entity, ServerLevel targetLevel, Vec3 position) {
            return false;
        }

        @Override
        public List<Object> spawnScaledDomainBoundaryPortalPair(
                ServerLevel interiorLevel,
                ServerLevel exteriorLevel,
                Direction face,
                AABB holeBox,
                Vec3 expandedCenter
        ) {
            return List.of();
        }

        @Override
        public void discardPortals(@Nullable List<Object> portalRefs) {
        }

        @Override
        public void setScaledDomainBoundaryPortalExpiresAt(@Nullable List<Object> portalPair, long expiresAtGameTime) {
        }

        @Override
        public boolean isScaledDomainBoundaryPortalExpired(@Nullable List<Object> portalPair, long gameTime) {
            return false;
        }

        @Override
        public boolean isScaledDomainBoundaryPortal(@Nullable Entity entity) {
            return false;
        }

        @Override
        public boolean isScaledDomainBoundaryPortalCleanupAllowed() {
            return false;
        }
    }
}
