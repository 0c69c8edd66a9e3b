/*
 * Wraps the steps of a domain-expansion procedure so that, once its barrier exists, the rest can
 * run against another world and entity. runBarrierCreateAndResolveInteriorContinuation calls the
 * wrapped barrier creation, asks JjaDomainApi for an interior continuation, and stores it both in
 * a caller-owned LocalRef and as JjaDomainApi's active continuation. The two resolve methods read
 * the LocalRef copy to swap world and entity. The scene-entity methods read the active copy to
 * move or drop spawned scene entities. clearContinuationContext resets that shared active state.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.domain.JjaDomainApi.InteriorContinuation;
import com.miravio.jja.feature.jja.domain.JjaDomainApi.SceneSpawnTarget;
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

public final class NanamiDomainExpansionProcedureHook {
	private NanamiDomainExpansionProcedureHook() {
	}

	/**
	 * Clears the active continuation that createDomainSceneEntity and addDomainSceneEntity read.
	 */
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
			LocalRef<InteriorContinuation> continuation) {
		// The barrier must exist before the continuation is resolved, so the wrapped call runs
		// first with the unchanged arguments.
		original.call(world, x, y, z, entity);
		// May be null; the resolve methods then fall back to the original world and entity.
		InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuation.set(resolved);
		// Stored globally as well as in the LocalRef, because the scene-entity methods receive no
		// LocalRef and read only this shared value.
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	/**
	 * Returns the original world when no continuation was resolved, otherwise the continuation's
	 * world.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor original, InteriorContinuation continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}

	/**
	 * Forwards the procedure's radius to JjaDomainApi so the caller uses whatever radius it
	 * returns.
	 */
	public static double resolveCurrentRadius(Entity entity, double radius) {
		return JjaDomainApi.resolveCurrentRadius(entity, radius);
	}

	/**
	 * Returns null without running the wrapped creation when the target is suppressed. Otherwise
	 * it creates the entity with the target's level and position in place of level and spawnPos,
	 * and passes every other argument through.
	 */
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
		SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
				level,
				spawnPos,
				JjaDomainApi.activeDomainExpansionContinuation());
		if (target.suppressed()) {
			return null;
		}
		return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition, invertY);
	}

	/**
	 * Returns false, leaving the entity unadded, when no target level resolves. Otherwise it adds
	 * the entity to the resolved level.
	 */
	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		// Alignment runs before the level is chosen, so the entity already has its adjusted
		// placement when it is added.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
		ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
		if (targetLevel == null) {
			return false;
		}
		// A different level is added to directly through m_7967_, because the wrapped call is
		// bound to the original level argument.
		if (targetLevel != level) {
			return targetLevel.m_7967_(sceneEntity);
		}
		return original.call(level, sceneEntity);
	}
}
