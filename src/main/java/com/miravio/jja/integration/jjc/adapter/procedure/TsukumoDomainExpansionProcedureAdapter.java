/*
 * Redirects a domain procedure into a continuation obtained after its barrier is created. The
 * barrier wrapper writes the continuation both to the caller's LocalRef and to
 * DomainSceneContinuation's shared slot. The resolvers swap in the continuation's world and
 * entity, and the spawn hooks consult active() to retarget, suppress or realign scene entities.
 * clearContinuationContext empties the shared slot.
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

public final class TsukumoDomainExpansionProcedureAdapter {
	private TsukumoDomainExpansionProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double entityX,
			double entityY, double entityZ, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
		// The barrier must be created first, because the continuation is resolved from the world
		// and entity afterwards.
		original.call(world, entityX, entityY, entityZ, entity);
		final JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation
				.continueAfterBarrierCreate(world, entity);
		// The spawn hooks have no access to the LocalRef, so the shared slot is filled as well.
		continuationRef.set(continuation);
		DomainSceneContinuation.set(continuation);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor originalWorld,
			JjcDomainInteriorContinuationContract continuation) {
		// A null continuation falls back to the original world.
		return continuation == null ? originalWorld : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity originalEntity,
			JjcDomainInteriorContinuationContract continuation) {
		// A null continuation falls back to the original entity.
		return continuation == null ? originalEntity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double fallbackRadius) {
		// The passed radius is used by DomainRadius.current only as the fallback value.
		return DomainRadius.current(entity, fallbackRadius);
	}

	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag spawnTag,
			Consumer<Entity> spawnedEntityConsumer, BlockPos position, MobSpawnType spawnType, boolean alignYRotation,
			boolean alignXRotation, Operation<Entity> original) {
		final DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, position,
				DomainSceneContinuation.active());
		// When the target is suppressed, null is returned and nothing is created. Otherwise the
		// wrapped factory runs with the target's level and position.
		return target.suppressed() ? null
				: original.call(entityType, target.level(), spawnTag, spawnedEntityConsumer, target.pos(), spawnType,
						alignYRotation, alignXRotation);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		final JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// The entity is aligned before the level is chosen, even when the add is then refused.
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		final ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		// A null level rejects the entity and reports false.
		if (targetLevel == null) {
			return false;
		}
		// An entity bound for another level is added there with m_7967_, because the wrapped call
		// would use the incoming level.
		return targetLevel != level ? targetLevel.m_7967_(sceneEntity) : original.call(level, sceneEntity);
	}
}
