/*
 * Exposes two static hooks for the server level's particle sending, each passing its arguments
 * straight to a service. remapCEParticle goes to CEParticleRemapService.
 * resolveParticleSendDistance goes to SixEyesCEParticleDistanceService, which receives the vanilla
 * distance, viewer, long-distance flag and packet and returns the distance used.
 */
package com.miravio.jja.integration.minecraft.adapter;

import com.miravio.jja.jujutsu.ce.CEParticleRemapService;
import com.miravio.jja.jujutsu.ce.SixEyesCEParticleDistanceService;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

/**
 * Adapts classes from {@code net.minecraft.server.level}.
 */
public final class ServerLevelAdapter {
    private ServerLevelAdapter() {
    }

    public static ParticleOptions remapCEParticle(ParticleOptions particle) {
        return CEParticleRemapService.remapCEParticle(particle);
    }

    public static double resolveParticleSendDistance(double vanillaDistance, ServerPlayer viewer, boolean longDistance,
                                                     Packet<?> packet) {
        return SixEyesCEParticleDistanceService.resolveParticleSendDistance(vanillaDistance, viewer, longDistance, packet);
    }
}
