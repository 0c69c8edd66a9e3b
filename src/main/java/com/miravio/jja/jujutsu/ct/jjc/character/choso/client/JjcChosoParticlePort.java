/*
 * Holds one replaceable resolver that maps a water flag to particle options, so client code can
 * install the real implementation.
 */
package com.miravio.jja.jujutsu.ct.jjc.character.choso.client;

import java.util.Objects;

import net.minecraft.core.particles.ParticleOptions;

public final class JjcChosoParticlePort {
    /**
     * Until install is called, resolve throws IllegalStateException. The field is volatile so an
     * install on one thread is seen by threads that resolve later.
     */
    private static volatile Resolver resolver = water -> {
        throw new IllegalStateException("JJC Choso particle adapter has not been installed");
    };

    private JjcChosoParticlePort() {}

    /**
     * Rejects null with a NullPointerException naming implementation, and each later install
     * replaces the earlier one.
     */
    public static void install(Resolver implementation) {
        resolver = Objects.requireNonNull(implementation, "implementation");
    }

    public static ParticleOptions resolve(boolean water) {
        return resolver.resolve(water);
    }

    @FunctionalInterface
    public interface Resolver {
        ParticleOptions resolve(boolean water);
    }
}
