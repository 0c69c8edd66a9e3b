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

/**
 * Hooks for the Rozetsu domain expansion procedure. The scene hooks read the active continuation
 * held by JjaDomainApi, which the barrier hook sets and clearContinuationContext resets.
 */
public final class RozetsuDomainExpansionProcedureHook {
	private RozetsuDomainExpansionProcedureHook() {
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
			LocalRef<InteriorContinuation> continuation) {
		// The barrier must exist before the interior continuation is resolved from this world and
		// entity.
		original.call(world, x, y, z, entity);
		InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		// The local feeds the world and entity resolvers, and the active copy feeds the scene
		// hooks that receive no local.
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	/**
	 * A null continuation leaves both the world and the entity unchanged.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor original, InteriorContinuation continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return JjaDomainApi.resolveCurrentRadius(entity, radius);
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
		SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
				level,
				spawnPos,
				JjaDomainApi.activeDomainExpansionContinuation());
		// A suppressed target yields null, and no scene entity is created.
		if (target.suppressed()) {
			return null;
		}
		return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition, invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
		ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
		// With no target level the entity is dropped and false is returned.
		if (targetLevel == null) {
			return false;
		}
		// For another level the entity is added there directly, instead of through the wrapped
		// call.
		if (targetLevel != level) {
			return targetLevel.m_7967_(sceneEntity);
		}
		return original.call(level, sceneEntity);
	}
}
