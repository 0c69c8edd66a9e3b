/*
 * Turns a piercing-blood-beam frame message into client particles. apply walks the frame's knots
 * and calls emitParticle once or twice for each visible knot with a usable direction; emitParticle
 * picks the colour and gets a speed from randomUnit. Speeds come from a hash of the owner's UUID,
 * the knot id and the copy index, so applying the same knot again gives the same speeds.
 */
package com.miravio.jja.feature.jja.technique.family.choso.client;

import com.miravio.jja.feature.jja.technique.family.choso.network.JjaPiercingBloodBeamFrameMessage;

import net.mcreator.jujutsucraft.init.JujutsucraftModParticleTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ChosoPiercingBloodBeamClientState {

	private static final double UPSTREAM_PARTICLE_SPEED_MAX = 10.0D;
	/**
	 * A squared length at or below this (a length of about 1e-6) counts as no direction, and such
	 * knots are skipped instead of being normalized.
	 */
	private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0E-12D;

	private ChosoPiercingBloodBeamClientState() {
	}

	public static void apply(JjaPiercingBloodBeamFrameMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null) {
			return;
		}
		if (message.clear()) {
			return;
		}

		// Folds both 64-bit halves of the owner UUID into one seed for randomUnit.
		long ownerSeed = message.ownerId().getMostSignificantBits()
				^ Long.rotateLeft(message.ownerId().getLeastSignificantBits(), 32);
		// Small frames get a second particle per knot: 24 knots give 48 particles, while 25 knots
		// give 25.
		int particleCopies = message.knots().size() <= 24 ? 2 : 1;
		for (int knotIndex = 0; knotIndex < message.knots().size(); knotIndex++) {
			JjaPiercingBloodBeamFrameMessage.Knot knot = message.knots().get(knotIndex);
			// Knots whose id is below the frame's cut-off are not drawn at all.
			if (knot.id() < message.minVisibleKnotId()) {
				continue;
			}

			Vec3 direction = new Vec3(knot.directionX(), knot.directionY(), knot.directionZ());
			if (direction.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) {
				continue;
			}

			direction = direction.m_82541_();
			Vec3 position = new Vec3(knot.birthX(), knot.birthY(), knot.birthZ());
			for (int copy = 0; copy < particleCopies; copy++) {
				emitParticle(minecraft.f_91073_, ownerSeed, knot, position, direction, copy);
			}
		}
	}

	private static void emitParticle(Level level, long ownerSeed, JjaPiercingBloodBeamFrameMessage.Knot knot,
			Vec3 position, Vec3 direction, int copy) {
		SimpleParticleType particle = knot.water()
				? (SimpleParticleType) JujutsucraftModParticleTypes.PARTICLE_BLUE.get()
				: (SimpleParticleType) JujutsucraftModParticleTypes.PARTICLE_RED.get();
		// The speed lies in [0, 10): a unit value of 0.25 gives 2.5, applied along the normalized
		// direction as the particle's velocity.
		double speed = UPSTREAM_PARTICLE_SPEED_MAX * randomUnit(ownerSeed, knot.id(), copy);
		level.m_7106_(particle, position.f_82479_, position.f_82480_, position.f_82481_,
				direction.f_82479_ * speed,
				direction.f_82480_ * speed,
				direction.f_82481_ * speed);
	}

	// Deterministic hash-based value in [0, 1), stable per owner, knot and copy.
	private static double randomUnit(long ownerSeed, long knotId, int copy) {
		long value = ownerSeed ^ Long.rotateLeft(knotId, 21)
				^ 0x9E3779B97F4A7C15L * (copy + 1L);
		value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
		value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
		value ^= value >>> 31;
		return (value >>> 11) * 0x1.0p-53D;
	}
}
