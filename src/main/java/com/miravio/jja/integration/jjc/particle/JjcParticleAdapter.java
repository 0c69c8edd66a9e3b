/*
 * Maps a JjcParticle to a particle type registered under the jujutsucraft namespace, using the
 * particle's registryPath as the path.
 */
package com.miravio.jja.integration.jjc.particle;

import com.miravio.jja.world.content.GameContentRegistry;
import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.resources.ResourceLocation;

/** Resolves canonical particle identities through JJC's registry. */
public final class JjcParticleAdapter implements JjcParticles.Port {
	@Override
	public SimpleParticleType resolve(JjcParticle particle) {
		ParticleType<?> type = GameContentRegistry.findParticleType(
				ResourceLocation.fromNamespaceAndPath("jujutsucraft", particle.registryPath()));
		// A missing registration and a type that is not a SimpleParticleType both give null, so
		// callers must handle null.
		return type instanceof SimpleParticleType simple ? simple : null;
	}
}
