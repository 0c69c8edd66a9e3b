/*
 * Turns a beam frame message into particles in the client world. Nothing is emitted when there is
 * no client world or the frame is a clear. Each knot at or above the minimum visible id with a
 * usable direction emits one or two particles at its birth position, moving along its normalized
 * direction. Particle speed comes from a hash of the owner id, knot id and copy index, so it is
 * repeatable.
 */
package com.miravio.jja.jujutsu.ct.character.choso.client;

import com.miravio.jja.jujutsu.ct.character.choso.network.JjaPiercingBloodBeamFrameMessage;
import com.miravio.jja.jujutsu.ct.jjc.character.choso.client.JjcChosoParticlePort;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ChosoPiercingBloodBeamClientState {
	/**
	 * Actual speed is this value times a number in [0, 1), so particles never reach it.
	 */
	private static final double JJC_PARTICLE_SPEED_MAX = 10.0D;
	/**
	 * Directions with squared length at or below this are skipped before normalizing.
	 */
	private static final double MIN_DIRECTION_LENGTH_SQUARED = 1.0e-12D;

	private ChosoPiercingBloodBeamClientState() {}

	public static void apply(JjaPiercingBloodBeamFrameMessage message) {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || message.clear()) return;
		// Folds both UUID halves into one seed so different owners get different speeds for the
		// same knot ids.
		long ownerSeed = message.ownerId().getMostSignificantBits() ^ Long.rotateLeft(message.ownerId().getLeastSignificantBits(), 32);
		// Short beams get two particles per knot so they don't look sparse.
		int particleCopies = message.knots().size() <= 24 ? 2 : 1;
		for (int knotIndex = 0; knotIndex < message.knots().size(); knotIndex++) {
			JjaPiercingBloodBeamFrameMessage.Knot knot = message.knots().get(knotIndex);
			// E.g. with a minimum visible id of 5, knot 4 emits nothing.
			if (knot.id() < message.minVisibleKnotId()) continue;
			Vec3 direction = new Vec3(knot.directionX(), knot.directionY(), knot.directionZ());
			if (direction.m_82556_() <= MIN_DIRECTION_LENGTH_SQUARED) continue;
			direction = direction.m_82541_();
			Vec3 position = new Vec3(knot.birthX(), knot.birthY(), knot.birthZ());
			for (int copy = 0; copy < particleCopies; copy++) {
				emitParticle(minecraft.f_91073_, ownerSeed, knot, position, direction, copy);
			}
		}
	}

	private static void emitParticle(Level level, long ownerSeed, JjaPiercingBloodBeamFrameMessage.Knot knot, Vec3 position, Vec3 direction, int copy) {
		ParticleOptions particle = JjcChosoParticlePort.resolve(knot.water());
		// E.g. a unit value of 0.25 gives speed 2.5, spread over the axes of the unit direction.
		double speed = JJC_PARTICLE_SPEED_MAX * randomUnit(ownerSeed, knot.id(), copy);
		level.m_7106_(particle,
			position.f_82479_,
			position.f_82480_,
			position.f_82481_,
			direction.f_82479_ * speed,
			direction.f_82480_ * speed,
			direction.f_82481_ * speed);
	}

	// Deterministic SplitMix64-style hash mapped to [0, 1), so every client sees the same particle speeds.
	private static double randomUnit(long ownerSeed, long knotId, int copy) {
		long value = ownerSeed ^ Long.rotateLeft(knotId, 21) ^ (0x9E3779B97F4A7C15L * (copy + 1L));
		value = (value ^ (value >>> 30)) * 0xBF58476D1CE4E5B9L;
		value = (value ^ (value >>> 27)) * 0x94D049BB133111EBL;
		value ^= value >>> 31;
		// The top 53 bits scaled by 2^-53 give a double in [0, 1).
		return (value >>> 11) * 0x1.0p-53;
	}
}
