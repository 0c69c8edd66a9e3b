/*
 * Hooks for one domain procedure that run its barrier step, resolve an interior continuation, and
 * redirect the procedure's world, entity, spawns and entity additions through it. Unlike plain
 * spawn resolution, spawns here are resolved with a fixed placement policy. That same policy is
 * used after every successful add to sync an exterior visual of the added entity. Shared context
 * set by the barrier hook is emptied by either clearContinuationContext or
 * finalizeContinuationContext.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

public final class DeadlySentencingProcedureAdapter {
	/**
	 * One policy constant is shared by resolveSpawn and syncExteriorVisual, so spawn placement and
	 * the later visual sync use the same rule.
	 */
	private static final DomainSceneContinuation.ScenePlacementPolicy SCENE_PLACEMENT = DomainSceneContinuation.ScenePlacementPolicy.PRIMARY_AND_EXTERIOR_VISUAL;

	private DeadlySentencingProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	/**
	 * Clears the shared context whatever the argument is, including null.
	 */
	public static void finalizeContinuationContext(@Nullable JjcDomainInteriorContinuationContract continuation) {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y,
			double z, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		// The barrier step runs first, so continueAfterBarrierCreate works from the world after
		// the barrier exists.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		continuation.set(resolved);
		// The resolved continuation, possibly null, goes to the LocalRef and to shared state for
		// the spawn and add hooks.
		DomainSceneContinuation.set(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		// The world and entity swaps apply only when a continuation exists; otherwise the
		// originals return unchanged.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		// The spawn target is resolved from the active continuation with SCENE_PLACEMENT, not the
		// default resolveSpawn form.
		DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
				DomainSceneContinuation.active(), SCENE_PLACEMENT);
		// A suppressed target gives null; otherwise the entity is created in the target level at
		// the target position.
		return target.suppressed()
				? null
				: original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition,
						invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		// A null target level cancels the add, so no exterior visual sync happens either.
		ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		if (targetLevel == null)
			return false;
		// A different level instance adds through m_7967_ there; the same level keeps the original
		// call.
		boolean added = targetLevel != level ? targetLevel.m_7967_(sceneEntity)
				: original.call(level, sceneEntity);
		// Syncing only after a true result keeps exterior visuals from being made for entities
		// that were never added.
		if (added)
			DomainSceneContinuation.syncExteriorVisual(sceneEntity, continuation, SCENE_PLACEMENT);
		return added;
	}
}
