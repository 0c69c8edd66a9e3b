/*
 * Redirects the Choso domain procedure into a closed interior continuation once its barrier is
 * built. The resolved continuation is stored in a LocalRef and as the API's active continuation,
 * and the world and entity reads take its values when present. Scene entity creation and addition
 * use the target level and position the domain API derives from the active continuation, and drop
 * the work when suppressed. clearContinuationContext clears the active slot.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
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

public final class ChosoDomainExpansionProcedureHook {

	private ChosoDomainExpansionProcedureHook() {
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
		// Barrier creation must finish before the continuation is resolved. The result is shared
		// through the LocalRef and through the API's active slot read by the scene methods.
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation resolved =
				JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	/**
	 * A null continuation returns the given world or entity unchanged.
	 */
	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor original, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(
			Entity original, JjaDomainApi.InteriorContinuation continuation) {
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
		JjaDomainApi.SceneSpawnTarget target =
				JjaDomainApi.resolveContinuationSceneSpawnTarget(
						level, spawnPos, JjaDomainApi.activeDomainExpansionContinuation());
		// A suppressed target yields null. Otherwise only the level and position change before the
		// original call.
		if (target.suppressed()) {
			return null;
		}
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
			ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjaDomainApi.InteriorContinuation continuation =
				JjaDomainApi.activeDomainExpansionContinuation();
		// The entity is aligned before the target level is chosen. A null level returns false,
		// another level adds the entity directly, and the same level keeps the wrapped call.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
		ServerLevel targetLevel =
				JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
		if (targetLevel == null) {
			return false;
		}
		if (targetLevel != level) {
			return targetLevel.m_7967_(sceneEntity);
		}
		return original.call(level, sceneEntity);
	}
}
