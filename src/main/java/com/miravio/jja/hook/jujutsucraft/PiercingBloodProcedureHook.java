/*
 * Gives each decision point of the Piercing Blood procedure a static entry that forwards to
 * JjaTechniqueApi. The entries cover beam-runtime cleanup and replacement, firing step and NBT
 * values, blood-ball candidate lists, charge, duration, animation and slowness continuation, and
 * impact effect suppression. Most entries pass in the procedure's own value, so JjaTechniqueApi
 * can keep or override it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.technique.JjaTechniqueApi;

import java.util.List;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Hot-patch entry for the upstream Piercing Blood procedure; all logic is delegated to JjaTechniqueApi.
 */
public final class PiercingBloodProcedureHook {
	private PiercingBloodProcedureHook() {
	}

	/**
	 * Clears the beam runtime only when the firing branch is not running. While firing, the
	 * runtime is left untouched.
	 */
	public static void clearInactiveBeamRuntime(LevelAccessor world, Entity entity, boolean firingBranchActive) {
		if (!firingBranchActive) {
			JjaTechniqueApi.clearPiercingBloodBeamRuntime(world, entity);
		}
	}

	public static double resolveFiringStep(double originalStep) {
		return JjaTechniqueApi.resolvePiercingBloodFiringStep(originalStep);
	}

	/**
	 * Entity-aware overload; the single-argument version resolves the step from originalStep
	 * alone.
	 */
	public static double resolveFiringStep(double originalStep, Entity entity) {
		return JjaTechniqueApi.resolvePiercingBloodFiringStep(originalStep, entity);
	}

	/**
	 * Returns the list JjaTechniqueApi yields, which the procedure then uses in place of its own
	 * candidates.
	 */
	public static List<Entity> resolveBloodBallCandidates(LevelAccessor world, Entity entity, List<Entity> original) {
		return JjaTechniqueApi.resolvePiercingBloodBloodBallCandidates(world, entity, original);
	}

	public static boolean shouldAllowChargePress(Entity entity, boolean original) {
		return JjaTechniqueApi.shouldAllowPiercingBloodChargePress(entity, original);
	}

	/**
	 * Each of these boolean checks receives the procedure's own decision as original, so
	 * JjaTechniqueApi can confirm or override it.
	 */
	public static boolean shouldEndAfterUpstreamDuration(Entity entity, boolean original) {
		return JjaTechniqueApi.shouldEndPiercingBloodAfterUpstreamDuration(entity, original);
	}

	public static boolean shouldContinueFiringAnimation(Entity entity, boolean original) {
		return JjaTechniqueApi.shouldContinuePiercingBloodFiringAnimation(entity, original);
	}

	public static boolean shouldContinueFiringSlowness(Entity entity, boolean original) {
		return JjaTechniqueApi.shouldContinuePiercingBloodFiringSlowness(entity, original);
	}

	/**
	 * Resolves a value by its NBT key, so one entry serves every double the procedure reads.
	 */
	public static double resolveNbtDouble(String key, double value) {
		return JjaTechniqueApi.resolvePiercingBloodNbtDouble(key, value);
	}

	/**
	 * Only asks whether replacement applies. handleBeamRuntimeFromUpstreamFlow below performs the
	 * handling and reports its outcome.
	 */
	public static boolean shouldReplaceBeamRuntime(LevelAccessor world, Entity entity) {
		return JjaTechniqueApi.shouldReplacePiercingBloodBeamRuntime(world, entity);
	}

	public static boolean handleBeamRuntimeFromUpstreamFlow(LevelAccessor world, Entity entity) {
		return JjaTechniqueApi.handlePiercingBloodBeamRuntimeFromUpstreamFlow(world, entity);
	}

	/**
	 * True means the procedure's own impact particle, and in the next method its impact sound,
	 * should not play.
	 */
	public static boolean shouldSuppressUpstreamImpactParticle(Entity entity, ParticleOptions particle) {
		return JjaTechniqueApi.shouldSuppressPiercingBloodUpstreamImpactParticle(entity, particle);
	}

	public static boolean shouldSuppressUpstreamImpactSound(Entity entity, SoundEvent soundEvent) {
		return JjaTechniqueApi.shouldSuppressPiercingBloodUpstreamImpactSound(entity, soundEvent);
	}
}
