/*
 * Maps each of the five CE colors to an id, a lowercase literal and a JJC particle; the literal
 * drives both command parsing in fromLiteral and the particle id string.
 */
package com.miravio.jja.jujutsu.ce;

import com.miravio.jja.world.jjc.content.JjcParticle;
import com.miravio.jja.world.jjc.content.JjcParticles;

import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.SimpleParticleType;

/**
 * The five CE colors. Ids 1 to 5 follow the order of the ce_color command literals and match the
 * stored color override.
 */
public enum CEColorName {
	RED(1, JjcParticle.PARTICLE_CURSE_POWER_RED),
	ORANGE(2, JjcParticle.PARTICLE_CURSE_POWER_ORANGE),
	BLUE(3, JjcParticle.PARTICLE_CURSE_POWER_BLUE),
	GREEN(4, JjcParticle.PARTICLE_CURSE_POWER_GREEN),
	PURPLE(5, JjcParticle.PARTICLE_CURSE_POWER_PURPLE);

	private final int id;
	private final JjcParticle particle;

	CEColorName(int id, JjcParticle particle) {
		this.id = id;
		this.particle = particle;
	}

	public int id() {
		return this.id;
	}

	public String literal() {
		// The literal is the lowercase constant name, e.g. PURPLE gives "purple", so renaming a
		// constant changes both parsing and the particle id.
		return name().toLowerCase(Locale.ROOT);
	}

	/**
	 * Full particle id, e.g. "jujutsucraft:particle_curse_power_red".
	 */
	public String particleName() {
		return "jujutsucraft:particle_curse_power_" + literal();
	}

	public ParticleOptions ceParticle() {
		return particleType();
	}

	public SimpleParticleType particleType() {
		// The particle type is looked up through JjcParticles on every call.
		return JjcParticles.get(this.particle);
	}

	/**
	 * Ids outside 1 to 5 give null.
	 */
	@Nullable
	public static CEColorName fromId(int id) {
		for (CEColorName color : values()) {
			if (color.id == id) {
				return color;
			}
		}
		return null;
	}

	@Nullable
	public static CEColorName fromLiteral(@Nullable String literal) {
		if (literal == null) {
			return null;
		}
		// Input is trimmed and lowercased first, so " Blue " matches BLUE; no match gives null.
		String normalized = literal.trim().toLowerCase(Locale.ROOT);
		for (CEColorName color : values()) {
			if (color.literal().equals(normalized)) {
				return color;
			}
		}
		return null;
	}
}
