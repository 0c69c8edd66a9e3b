package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.ce.CEParticleRemapService;

import net.minecraft.core.particles.ParticleOptions;

/**
 * Adapts classes from {@code net.minecraft.server.level}.
 */
public final class ServerLevelAdapter {
    private ServerLevelAdapter() {
    }

    /**
     * Passes the particle through CEParticleRemapService unchanged and returns whatever that
     * service yields.
     */
    public static ParticleOptions remapCEParticle(ParticleOptions particle) {
        return CEParticleRemapService.remapCEParticle(particle);
    }
}
