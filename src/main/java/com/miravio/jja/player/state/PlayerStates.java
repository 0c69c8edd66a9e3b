/*
 * Static access point that sends component lookups and sync requests to a single Storage,
 * installed once at startup. Any call made before install throws, and installing again replaces
 * the Storage for later calls.
 */
package com.miravio.jja.player.state;

import java.util.Objects;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public final class PlayerStates {
    @Nullable
    private static Storage storage;

    private PlayerStates() {
    }

    public static void install(Storage value) {
        storage = Objects.requireNonNull(value, "value");
    }

    @Nullable
    public static <T> T component(@Nullable Entity entity, PlayerStateComponentDefinition<T> definition) {
        return storage().component(entity, definition);
    }

    public static void sync(Entity entity) {
        storage().sync(entity);
    }

    private static Storage storage() {
        // Fails with a NullPointerException that says storage is missing, instead of a bare null
        // dereference.
        return Objects.requireNonNull(storage, "Player state storage has not been installed");
    }

    public interface Storage {
        @Nullable
        <T> T component(@Nullable Entity entity, PlayerStateComponentDefinition<T> definition);

        void sync(Entity entity);
    }
}
