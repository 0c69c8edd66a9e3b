package com.miravio.jja.jujutsu.ce;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;

/**
 * Recolors JJC's CE particles to the color of the entity they belong to.
 */
public final class CEParticleRemapService {
	private static final Pattern CE_PARTICLE_ID = Pattern.compile(
			"jujutsucraft:particle_curse_power_(?:red|orange|blue|green|purple)\\b");

	private CEParticleRemapService() {
	}

	/**
	 * Outside a particle context, or for non-CE particles, the particle is returned unchanged.
	 */
	public static ParticleOptions remapCEParticle(ParticleOptions particle) {
		if (!CursedEnergyParticles.hasContext() || !CEParticleIdRules.isCEParticle(particle)) {
			return particle;
		}
		CEColorName color = CEColorService.resolveCurrentColorName(CursedEnergyParticles.currentOwner());
		return color == null ? particle : color.ceParticle();
	}

	/**
	 * Rewrites CE particle ids in a command run inside a particle context.
	 */
	@Nullable
	public static String remapCEParticleCommand(@Nullable String command) {
		if (!CursedEnergyParticles.hasContext()) {
			return command;
		}
		return remapCommand(command, CursedEnergyParticles.currentOwner());
	}

	/**
	 * Six Eyes shows the marked entity's particles in that entity's color. A null entity leaves the
	 * command unchanged.
	 */
	@Nullable
	public static String remapSixEyesVisibleCEParticleCommand(@Nullable Entity entity, @Nullable String command) {
		return entity == null ? command : remapCommand(command, entity);
	}

	@Nullable
	static String remapCommand(@Nullable String command, @Nullable Entity owner) {
		if (command == null || owner == null) {
			return command;
		}
		String particleName = CEColorService.resolveCurrentCEParticleName(owner);
		if (particleName == null) {
			return command;
		}
		return CE_PARTICLE_ID.matcher(command).replaceAll(Matcher.quoteReplacement(particleName));
	}
}
