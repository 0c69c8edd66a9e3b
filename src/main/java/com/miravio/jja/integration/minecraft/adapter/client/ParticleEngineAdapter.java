/*
 * Client-side forwarding points for particles. Each created particle, with its options and spawn
 * coordinates, goes to `SixEyesCEParticleRenderService.markCreatedParticle`. The render type used
 * is whatever that service returns for the particle and its original type.
 */
package com.miravio.jja.integration.minecraft.adapter.client;

import com.miravio.jja.jujutsu.trait.sixeyes.client.particle.SixEyesCEParticleRenderService;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.core.particles.ParticleOptions;

public final class ParticleEngineAdapter {
	private ParticleEngineAdapter() {
	}

	public static void markCreatedParticle(ParticleOptions options, Particle particle, double x, double y, double z) {
		SixEyesCEParticleRenderService.markCreatedParticle(options, particle, x, y, z);
	}

	public static ParticleRenderType resolveRenderType(Particle particle, ParticleRenderType original) {
		return SixEyesCEParticleRenderService.resolveRenderType(particle, original);
	}
}
