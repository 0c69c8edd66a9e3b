/*
 * Static access point for shadow teleportation. Every call is forwarded to one replaceable port,
 * so callers never hold a backend themselves. Until install is called, the port does nothing: it
 * reports unavailable, returns null loaders and refuses teleports.
 */
package com.miravio.jja.jujutsu.ct.character.megumi;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Static facade delegating to the installed port; unavailable until one is installed. */
public final class ShadowTeleportation {
    /**
     * The field is volatile so that a port installed on one thread is seen by calls made on other
     * threads. It is never null: it starts with the inert port, and install rejects null.
     */
    private static volatile ShadowTeleportPort port = new UnavailablePort();

    private ShadowTeleportation() {
    }

    public static void install(ShadowTeleportPort value) {
        // A null argument throws NullPointerException, and the current port stays in place.
        port = Objects.requireNonNull(value, "value");
    }

    public static boolean isAvailable() {
        return port.isAvailable();
    }

    @Nullable
    public static Object createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) {
        return port.createChunkLoader(dimension, chunkX, chunkZ, radius);
    }

    public static void addChunkLoader(@Nullable Object loader) {
        port.addChunkLoader(loader);
    }

    public static void removeChunkLoader(@Nullable Object loader) {
        port.removeChunkLoader(loader);
    }

    public static boolean teleport(Entity entity, ServerLevel level, Vec3 position) {
        return port.teleport(entity, level, position);
    }

    /**
     * This fallback never fails. The add and remove calls ignore their argument, including null,
     * so callers can pass whatever the create call returned without checking it.
     */
    private static final class UnavailablePort implements ShadowTeleportPort {
        @Override public boolean isAvailable() { return false; }
        @Override public Object createChunkLoader(ResourceKey<Level> dimension, int chunkX, int chunkZ, int radius) { return null; }
        @Override public void addChunkLoader(Object loader) { }
        @Override public void removeChunkLoader(Object loader) { }
        @Override public boolean teleport(Entity entity, ServerLevel level, Vec3 position) { return false; }
    }
}
