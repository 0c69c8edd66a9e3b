/*
 * Links particle creation and rendering to SixEyesCursePowerParticleRenderService.
 * markCreatedParticle reports each created particle with its options and spawn position.
 * resolveRenderType lets the service choose the render type used for a particle.
 */
package com.miravio.jja.hook.minecraft.client;

import com.miravio.jja.feature.jja.traits.sixeyes.client.particle.SixEyesCursePowerParticleRenderService;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleOptions;

public final class ParticleEngineHook {
    private ParticleEngineHook() {
    }

    public static void markCreatedParticle(ParticleOptions options, Particle particle, double x, double y, double z) {
        SixEyesCursePowerParticleRenderService.markCreatedParticle(options, particle, x, y, z);
    }

    /**
     * original goes to the service as the value to fall back on. The hook makes no choice of its
     * own.
     */
    public static ParticleRenderType resolveRenderType(Particle particle, ParticleRenderType original) {
        return SixEyesCursePowerParticleRenderService.resolveRenderType(particle, original);
    }
}
