/*
 * Keeps one volatile Port that maps JjcParticle constants to SimpleParticleType instances. get
 * needs install to have run first and throws NullPointerException when the port is missing or
 * returns null.
 */
package com.miravio.jja.world.jjc.content;

import java.util.Objects;

import net.minecraft.core.particles.SimpleParticleType;

/**
 * JJA-owned facade for JJC particle types.
 */
public final class JjcParticles {
    private static volatile Port port;

    private JjcParticles() {
    }

    public static void install(Port particlePort) {
        port = Objects.requireNonNull(particlePort, "particlePort");
    }

    public static SimpleParticleType get(JjcParticle particle) {
        return Objects.requireNonNull(
                Objects.requireNonNull(port, "JJC particle port has not been installed").resolve(particle)
        );
    }

    /**
     * Has a single abstract method, so install can take a lambda or method reference.
     */
    @FunctionalInterface
    public interface Port {
        SimpleParticleType resolve(JjcParticle particle);
    }
}
