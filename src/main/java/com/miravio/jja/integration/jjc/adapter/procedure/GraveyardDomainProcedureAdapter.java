/*
 * Hooks that let one domain procedure run its barrier step and then keep working inside the
 * interior continuation resolved afterwards. Block reads, particles, spawns and entity additions
 * are each redirected through DomainSceneContinuation against the shared active continuation set
 * by the barrier hook. The world and entity swaps instead use the caller's LocalRef copy. Each
 * redirect keeps the original call whenever its resolved target is the same level instance and an
 * equal position.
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

public final class GraveyardDomainProcedureAdapter {
	private GraveyardDomainProcedureAdapter() {
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	/**
	 * Resets the shared continuation that the block, particle, spawn and add hooks read through
	 * active().
	 */
	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y,
			double z, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		// The original barrier creation runs before the continuation is resolved, so the
		// continuation sees the finished barrier step.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		continuation.set(resolved);
		// Sharing the value globally lets hooks without a continuation parameter redirect their
		// calls.
		DomainSceneContinuation.set(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		// Null means no redirect: the caller's world, and below its entity, are returned
		// unchanged.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}

	/**
	 * Reads the block state at the resolved target so the procedure can inspect scene blocks in
	 * the continuation's level.
	 */
	public static BlockState getSceneBlockState(LevelAccessor world, BlockPos pos, Operation<BlockState> original) {
		DomainSceneContinuation.SceneBlockTarget target = DomainSceneContinuation.resolveBlock(world, pos,
				DomainSceneContinuation.active());
		// Suppression does not block the read. It falls back to the original world and position,
		// unlike particles, which send nothing.
		if (target.suppressed())
			return original.call(world, pos);
		// A different level or position reads through m_8055_ on the target level at the target
		// position.
		return target.level() == world && target.pos().equals(pos) ? original.call(world, pos)
				: target.level().m_8055_(target.pos());
	}

	public static int sendSceneParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z,
			int count, double xOffset, double yOffset, double zOffset, double speed, Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		DomainSceneContinuation.SceneParticleTarget target = DomainSceneContinuation.resolveParticle(level, originalPos,
				DomainSceneContinuation.active());
		// A suppressed particle target sends nothing and returns 0.
		if (target.suppressed())
			return 0;
		// Only the position and level are redirected; count, offsets and speed keep the caller's
		// values when m_8767_ is used on the target level.
		return target.level() == level && target.pos().equals(originalPos)
				? original.call(level, particle, x, y, z, count, xOffset, yOffset, zOffset, speed)
				: target.level().m_8767_(particle, target.pos().f_82479_, target.pos().f_82480_, target.pos().f_82481_,
						count, xOffset, yOffset, zOffset, speed);
	}

	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
				DomainSceneContinuation.active());
		// A suppressed spawn returns null; otherwise the original creation runs with the resolved
		// level and position.
		return target.suppressed()
				? null
				: original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition,
						invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// Alignment happens before the destination level is chosen.
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		// A null destination drops the entity and reports false; a different level adds through
		// m_7967_, and the same level keeps the original add.
		if (targetLevel == null)
			return false;
		return targetLevel != level ? targetLevel.m_7967_(sceneEntity)
				: original.call(level, sceneEntity);
	}
}
