/*
 * Static hooks for wrapped calls, built on MixinExtras `Operation` and `LocalRef`. They resolve an
 * interior continuation after a barrier is created, then steer later block reads, particle sends
 * and entity spawns and adds. The barrier hook runs the wrapped call, asks
 * `DomainSceneContinuation` for a continuation, and stores it in both the `LocalRef` and the
 * shared `DomainSceneContinuation` state. Each scene hook passes its inputs and
 * `DomainSceneContinuation.active()` to a resolver. Depending on the target it gets back, the hook
 * then suppresses the call, runs the original unchanged, or runs the equivalent call on the target
 * level.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WombProfusionProcedureAdapter {
	private WombProfusionProcedureAdapter() {
	}

	/**
	 * Delegates to `DomainSceneContinuation.clear`, the counterpart to the `set` call made after
	 * barrier creation.
	 */
	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z,
			Entity entity,
			Operation<Void> original, LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		// Resolution happens only after the wrapped call returns, so if barrier creation throws,
		// neither the `LocalRef` nor the shared state is updated.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		// Stored in two places: the `LocalRef` is shared with other injectors in the same handler
		// method, and the static `set` feeds the shared state that the scene hooks query.
		continuation.set(resolved);
		DomainSceneContinuation.set(resolved);
	}

	/**
	 * A null continuation leaves the caller's world in place; otherwise the continuation's world
	 * is used instead.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}

	/**
	 * Passes the entity and the caller's radius to `DomainRadius.current`, which supplies the
	 * radius actually used.
	 */
	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	/**
	 * Three outcomes: if suppressed, the original read runs unchanged. If the target has the same
	 * level instance (compared by identity) and an equal position, the original read also runs.
	 * Otherwise the block is read with `m_8055_` on the target level at the target position,
	 * bypassing the wrapped call.
	 */
	public static BlockState getSceneBlockState(LevelAccessor world, BlockPos pos, Operation<BlockState> original) {
		DomainSceneContinuation.SceneBlockTarget target = DomainSceneContinuation.resolveBlock(world, pos,
				DomainSceneContinuation.active());
		if (target.suppressed())
			return original.call(world, pos);
		return target.level() == world && target.pos().equals(pos)
				? original.call(world, pos)
				: target.level().m_8055_(target.pos());
	}

	/**
	 * When suppressed, returns 0 and sends nothing. Positions are compared with `Vec3.equals`, so
	 * the doubles must match exactly. A redirect calls `m_8767_` on the target level at the target
	 * coordinates but keeps count, offsets and speed.
	 */
	public static int sendSceneParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z,
			int count, double xOffset, double yOffset, double zOffset, double speed,
			Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		DomainSceneContinuation.SceneParticleTarget target = DomainSceneContinuation.resolveParticle(level, originalPos,
				DomainSceneContinuation.active());
		if (target.suppressed())
			return 0;
		return target.level() == level && target.pos().equals(originalPos)
				? original.call(level, particle, x, y, z, count, xOffset, yOffset, zOffset, speed)
				: target.level().m_8767_(particle, target.pos().f_82479_, target.pos().f_82480_,
						target.pos().f_82481_, count, xOffset, yOffset, zOffset, speed);
	}

	/**
	 * Unlike the other hooks, there is no identity check: unless suppressed (which yields null),
	 * the original always runs, with the target level and position substituted.
	 */
	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
				DomainSceneContinuation.active());
		return target.suppressed() ? null : original.call(entityType, target.level(), tag, consumer, target.pos(),
				spawnType, alignPosition, invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity,
			Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// Alignment runs before the level is resolved, so it happens even when the add is refused.
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		// A null target level means the entity is not added at all, and false is returned.
		if (targetLevel == null)
			return false;
		return targetLevel != level ? targetLevel.m_7967_(sceneEntity) : original.call(level, sceneEntity);
	}
}
