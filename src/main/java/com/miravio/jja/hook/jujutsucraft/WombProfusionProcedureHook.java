/*
 * Redirects parts of a domain procedure through a continuation that JjaDomainApi resolves after
 * the barrier is created. The barrier wrapper stores that continuation both in the caller's
 * LocalRef and as the active continuation kept by JjaDomainApi. The scene hooks for block reads,
 * particles, entity creation and entity adding read the active continuation and ask JjaDomainApi
 * for a target level and position. Each hook then suppresses its step, keeps the wrapped call when
 * nothing moves, or acts on the target level instead. clearContinuationContext resets the active
 * continuation.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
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

/**
 * Wraps barrier creation and redirects the procedure's scene blocks, particles
 * and entities to the active domain expansion continuation.
 */
public final class WombProfusionProcedureHook {
	private WombProfusionProcedureHook() {
	}

	public static void clearContinuationContext() {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor world,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<JjaDomainApi.InteriorContinuation> continuation) {
		// The wrapped barrier creation runs first, so the continuation below is resolved after the
		// barrier exists.
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation resolved =
				JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		// Stored twice: the LocalRef serves resolveContinuationWorld and resolveContinuationEntity
		// in this procedure, while the active slot is what the scene hooks read.
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor original,
			JjaDomainApi.InteriorContinuation continuation) {
		// A null continuation keeps the procedure's own world; resolveContinuationEntity applies
		// the same rule to the entity.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(
			Entity original,
			JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return JjaDomainApi.resolveCurrentRadius(entity, radius);
	}

	public static BlockState getSceneBlockState(
			LevelAccessor world,
			BlockPos pos,
			Operation<BlockState> original) {
		JjaDomainApi.SceneBlockTarget target =
				JjaDomainApi.resolveContinuationSceneBlockTarget(
						world,
						pos,
						JjaDomainApi.activeDomainExpansionContinuation());
		// Suppressed block reads still use the wrapped call, unlike particles, which report 0, and
		// spawns, which yield null.
		if (target.suppressed()) {
			return original.call(world, pos);
		}
		if (target.level() == world && target.pos().equals(pos)) {
			return original.call(world, pos);
		}
		// A redirected read bypasses the wrapped call and queries the target level at the target
		// position.
		return target.level().m_8055_(target.pos());
	}

	public static int sendSceneParticles(
			ServerLevel level,
			ParticleOptions particle,
			double x,
			double y,
			double z,
			int count,
			double xOffset,
			double yOffset,
			double zOffset,
			double speed,
			Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		JjaDomainApi.SceneParticleTarget target =
				JjaDomainApi.resolveContinuationSceneParticleTarget(
						level,
						originalPos,
						JjaDomainApi.activeDomainExpansionContinuation());
		if (target.suppressed()) {
			return 0;
		}
		// Level is compared by identity and Vec3 by equals on all three coordinates, so any shift
		// leads to the redirected send below.
		if (target.level() == level && target.pos().equals(originalPos)) {
			return original.call(level, particle, x, y, z, count, xOffset, yOffset, zOffset, speed);
		}
		// Only level and position change; particle, count, offsets and speed pass through as
		// given.
		return target.level().m_8767_(
				particle,
				target.pos().f_82479_,
				target.pos().f_82480_,
				target.pos().f_82481_,
				count,
				xOffset,
				yOffset,
				zOffset,
				speed);
	}

	public static Entity createDomainSceneEntity(
			EntityType<?> entityType,
			ServerLevel level,
			CompoundTag tag,
			Consumer<Entity> consumer,
			BlockPos spawnPos,
			MobSpawnType spawnType,
			boolean alignPosition,
			boolean invertY,
			Operation<Entity> original) {
		JjaDomainApi.SceneSpawnTarget target =
				JjaDomainApi.resolveContinuationSceneSpawnTarget(
						level,
						spawnPos,
						JjaDomainApi.activeDomainExpansionContinuation());
		if (target.suppressed()) {
			// Null means no entity was created, so the caller of the wrapped creation must accept
			// null.
			return null;
		}
		// Unlike the other scene hooks, creation always goes through the wrapped call, with the
		// target level and position swapped in.
		return original.call(
				entityType,
				target.level(),
				tag,
				consumer,
				target.pos(),
				spawnType,
				alignPosition,
				invertY);
	}

	public static boolean addDomainSceneEntity(
			ServerLevel level,
			Entity sceneEntity,
			Operation<Boolean> original) {
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		// Alignment runs before the add level is resolved, so it happens even when the add is then
		// refused.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
		ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(
				level,
				sceneEntity,
				continuation);
		// A null target level refuses the add and reports false.
		if (targetLevel == null) {
			return false;
		}
		if (targetLevel != level) {
			// A different level receives the entity directly, skipping the wrapped add.
			return targetLevel.m_7967_(sceneEntity);
		}
		return original.call(level, sceneEntity);
	}
}
