/*
 * Redirects native domain-scene scripts into an addon interior continuation.
 * continueAfterBarrierCreate yields a contract, and the other hooks take that contract to resolve
 * world, entity, delayed counters, blocks, spawns, the add level and particles. For world and
 * entity, a null contract keeps the native values, so those scripts run as usual when no
 * continuation applies. Radius resolution needs no contract.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Additive adapters between native JJC domain-scene scripts and the
 * addon-owned interior continuation service.
 */
public final class DomainSceneProcedureAdapter {
	private DomainSceneProcedureAdapter() {
	}

	/**
	 * Resolves the interior continuation after the native barrier has been created.
	 */
	public static JjcDomainInteriorContinuationContract continueAfterBarrierCreate(LevelAccessor world, Entity entity) {
		return DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original, JjcDomainInteriorContinuationContract contract) {
		// With a null contract the native world is kept; otherwise the contract's world replaces
		// it.
		return contract == null ? original : contract.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract contract) {
		// Same rule as the world: a null contract keeps the native entity, otherwise the
		// contract's entity is used.
		return contract == null ? original : contract.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	public static double resolveDelayedSceneCounter(Entity entity, String id, double fallback, JjcDomainInteriorContinuationContract contract) {
		return DomainSceneContinuation.resolveDelayedSceneCounter(entity, id, fallback, contract);
	}

	public static DomainSceneContinuation.SceneBlockTarget resolveSceneBlock(LevelAccessor world, BlockPos pos, JjcDomainInteriorContinuationContract contract) {
		return DomainSceneContinuation.resolveBlock(world, pos, contract);
	}

	public static DomainSceneContinuation.SceneSpawnTarget resolveSceneSpawn(ServerLevel world, BlockPos pos, JjcDomainInteriorContinuationContract contract) {
		return DomainSceneContinuation.resolveSpawn(world, pos, contract);
	}

	public static ServerLevel requireSceneAddLevel(ServerLevel original, Entity createdScene, JjcDomainInteriorContinuationContract contract) {
		// If the continuation resolves no level, this throws NullPointerException with the given
		// message instead of returning null to the caller.
		return Objects.requireNonNull(
			DomainSceneContinuation.resolveAddLevel(original, createdScene, contract),
			"A created domain scene entity must retain a target level"
		);
	}

	public static DomainSceneContinuation.SceneParticleTarget resolveSceneParticles(ServerLevel world, double x, double y, double z, JjcDomainInteriorContinuationContract contract) {
		// The three coordinates are packed into a Vec3 because the continuation resolves particle
		// targets by position vector.
		return DomainSceneContinuation.resolveParticle(world, new Vec3(x, y, z), contract);
	}
}
