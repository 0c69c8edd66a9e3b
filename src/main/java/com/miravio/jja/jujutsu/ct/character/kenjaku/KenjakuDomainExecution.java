/*
 * Holds one replaceable executor for the Kenjaku domain and forwards execute calls to it; install
 * replaces it, and until then the default lambda ignores every call.
 */
package com.miravio.jja.jujutsu.ct.character.kenjaku;

import java.util.Objects;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/** Runs the installed Kenjaku domain executor; does nothing until one is installed. */
public final class KenjakuDomainExecution {
    private static Executor executor = (world, x, y, z, entity) -> {
    };

    private KenjakuDomainExecution() {
    }

    public static void install(Executor value) {
        // Rejecting null keeps execute from ever hitting a null executor.
        executor = Objects.requireNonNull(value, "executor");
    }

    static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        executor.execute(world, x, y, z, entity);
    }

    @FunctionalInterface
    public interface Executor {
        void execute(LevelAccessor world, double x, double y, double z, Entity entity);
    }
}
