/*
 * Hooks around one domain procedure that run its barrier step and then redirect later world,
 * entity, block reads, spawns and entity additions through the interior continuation resolved
 * afterwards. The barrier hook puts the continuation in the caller's LocalRef for the world and
 * entity swaps, and in DomainSceneContinuation's shared state for the block, spawn and add hooks.
 * Those hooks read it through active(), and clearContinuationContext empties it.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class HorizonOfTheCaptivatingSkandhaProcedureAdapter {
	private HorizonOfTheCaptivatingSkandhaProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y,
			double z, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		// Resolving after the original barrier call means the continuation reflects the world the
		// barrier step produced.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		continuation.set(resolved);
		// A null result is stored too, which leaves the redirect hooks with no active
		// continuation.
		DomainSceneContinuation.set(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		// A null continuation keeps the caller's world and entity; otherwise the continuation's
		// values replace them.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}

	/**
	 * The procedure's radius is passed through DomainRadius.current along with the entity.
	 */
	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	public static BlockState getSceneBlockState(LevelAccessor world, BlockPos pos, Operation<BlockState> original) {
		DomainSceneContinuation.SceneBlockTarget target = DomainSceneContinuation.resolveBlock(world, pos,
				DomainSceneContinuation.active());
		// A suppressed block target still reads from the original world and position rather than
		// returning nothing.
		if (target.suppressed())
			return original.call(world, pos);
		// The original read runs for the same level instance and an equal position. Any other
		// target is read through m_8055_ on the target level.
		return target.level() == world && target.pos().equals(pos) ? original.call(world, pos)
				: target.level().m_8055_(target.pos());
	}

	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
				DomainSceneContinuation.active());
		// A suppressed spawn returns null. Otherwise the entity is created with the resolved level
		// and position and all other arguments as given.
		return target.suppressed()
				? null
				: original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition,
						invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// The entity is aligned before resolveAddLevel decides its destination.
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		// A null destination means the add is skipped, and false is returned.
		if (targetLevel == null)
			return false;
		// A different level instance adds through m_7967_ there; the same level keeps the original
		// call.
		return targetLevel != level ? targetLevel.m_7967_(sceneEntity)
				: original.call(level, sceneEntity);
	}
}
