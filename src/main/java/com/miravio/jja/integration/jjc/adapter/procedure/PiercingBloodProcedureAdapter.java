/*
 * Forwards Choso's Piercing Blood hooks to two runtime classes. ChosoPiercingBloodRuntime owns the
 * beam: clearing it, deciding whether it replaces the JJC beam, running firing ticks and muting
 * impact particles and sounds. ChosoBloodOrbRuntime owns the orb side: blood-ball candidates,
 * charge presses, duration end, firing animation, slowness and NBT doubles. Most hooks pass the
 * value the calling procedure already computed, so the runtime can keep or override it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.ct.character.choso.ChosoBloodOrbRuntime;
import com.miravio.jja.jujutsu.ct.character.choso.ChosoPiercingBloodRuntime;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class PiercingBloodProcedureAdapter {
	private PiercingBloodProcedureAdapter() {
	}

	/**
	 * Clears the runtime only when the firing branch is not active, so a beam in the middle of
	 * firing keeps its state.
	 */
	public static void clearInactiveBeamRuntime(LevelAccessor world, Entity owner, boolean firingBranchActive) {
		if (!firingBranchActive) {
			ChosoPiercingBloodRuntime.clearInactiveRuntime(world, owner);
		}
	}

	/**
	 * The overload without an owner passes null as the owner.
	 */
	public static double resolveFiringStep(double originalStep) {
		return ChosoPiercingBloodRuntime.resolveFiringStep(originalStep, null);
	}

	public static double resolveFiringStep(double originalStep, Entity owner) {
		return ChosoPiercingBloodRuntime.resolveFiringStep(originalStep, owner);
	}

	/**
	 * Receives the procedure's own candidate list and returns the list the orb runtime decides on.
	 */
	public static List<Entity> resolveBloodBallCandidates(LevelAccessor world, Entity owner, List<Entity> originalCandidates) {
		return ChosoBloodOrbRuntime.resolvePiercingBloodCandidates(world, owner, originalCandidates);
	}

	public static boolean shouldAllowChargePress(Entity owner, boolean originalDecision) {
		return ChosoBloodOrbRuntime.shouldAllowPiercingBloodChargePress(owner, originalDecision);
	}

	public static boolean shouldEndAfterJjcDuration(Entity owner, boolean originalDecision) {
		return ChosoBloodOrbRuntime.shouldEndPiercingBloodAfterJjcDuration(owner, originalDecision);
	}

	public static boolean shouldContinueFiringAnimation(Entity owner, boolean originalVisualState) {
		return ChosoBloodOrbRuntime.shouldContinuePiercingBloodFiringAnimation(owner, originalVisualState);
	}

	public static boolean shouldContinueFiringSlowness(Entity owner, boolean originalDecision) {
		return ChosoBloodOrbRuntime.shouldContinuePiercingBloodFiringSlowness(owner, originalDecision);
	}

	public static double resolveNbtDouble(String key, double originalValue) {
		return ChosoBloodOrbRuntime.resolvePiercingBloodNbtDouble(key, originalValue);
	}

	public static boolean shouldReplaceBeamRuntime(LevelAccessor world, Entity owner) {
		return ChosoPiercingBloodRuntime.shouldReplaceJjcBeamRuntime(world, owner);
	}

	/**
	 * Returns the firing-tick result from ChosoPiercingBloodRuntime.handleJjcFiringTick as is.
	 */
	public static boolean handleBeamRuntimeFromJjcFlow(LevelAccessor world, Entity owner) {
		return ChosoPiercingBloodRuntime.handleJjcFiringTick(world, owner);
	}

	/**
	 * The particle and sound hooks give the runtime the exact effect about to play, so it can mute
	 * individual impacts.
	 */
	public static boolean shouldSuppressJjcImpactParticle(Entity owner, ParticleOptions particle) {
		return ChosoPiercingBloodRuntime.shouldSuppressJjcImpactParticle(owner, particle);
	}

	public static boolean shouldSuppressJjcImpactSound(Entity owner, SoundEvent sound) {
		return ChosoPiercingBloodRuntime.shouldSuppressJjcImpactSound(owner, sound);
	}
}
