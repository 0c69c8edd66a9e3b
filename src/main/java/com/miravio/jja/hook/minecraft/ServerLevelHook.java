/*
 * Sends two server-level particle decisions to curse-power services: CEParticleRemapService may
 * replace the particle options, and SixEyesCursePowerParticleDistanceService picks the send
 * distance per viewer from the vanilla distance, the long-distance flag and the packet.
 */
package com.miravio.jja.hook.minecraft;

import com.miravio.jja.feature.jja.resource.ce.CEParticleRemapService;
import com.miravio.jja.feature.jja.resource.ce.SixEyesCursePowerParticleDistanceService;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;

public final class ServerLevelHook {
    private ServerLevelHook() {}

    public static ParticleOptions remapCeParticle(ParticleOptions particle) {
        return CEParticleRemapService.remapCursePowerParticle(particle);
    }

    public static double resolveParticleSendDistance(double vanillaDistance, ServerPlayer viewer, boolean longDistance, Packet<?> packet) {
        return SixEyesCursePowerParticleDistanceService.resolveParticleSendDistance(vanillaDistance, viewer, longDistance, packet);
    }
}
