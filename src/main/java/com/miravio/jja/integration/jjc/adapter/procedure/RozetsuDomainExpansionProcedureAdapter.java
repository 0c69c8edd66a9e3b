/*
 * Redirects one JJC domain expansion procedure's entity creation and entity adds into the domain
 * interior resolved by DomainSceneContinuation. runBarrierCreateAndResolveInteriorContinuation
 * publishes the continuation to the caller's LocalRef and to the shared state read by
 * DomainSceneContinuation.active(). Both scene wrappers read active() on each call, so they only
 * follow a continuation set before them. clearContinuationContext resets that state.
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

/**
 * Pass-through adapter for JJC procedure ownership under the root Barrier contract.
 *
 * <p>These helpers keep JJC procedure/mixin classes thin. Domain-scene semantics come from
 * {@link DomainSceneContinuation} and {@link DomainRadius}; mixins should only route original
 * JJC calls into these adapter entrypoints.</p>
 */
public final class RozetsuDomainExpansionProcedureAdapter {
	private RozetsuDomainExpansionProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor world,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
		// The barrier is created before the continuation is resolved so the resolution sees it in
		// the world. The result, null included, goes to continuationRef and to the shared state.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract continuation =
				DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
		continuationRef.set(continuation);
		DomainSceneContinuation.set(continuation);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor originalWorld,
			JjcDomainInteriorContinuationContract continuation) {
		// Without a continuation the original world is kept; resolveContinuationEntity does the
		// same for the entity.
		return continuation == null ? originalWorld : continuation.world();
	}

	public static net.minecraft.world.entity.Entity resolveContinuationEntity(
			net.minecraft.world.entity.Entity originalEntity,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? originalEntity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double fallbackRadius) {
		// The fallback radius passes straight through to DomainRadius.current, which decides when
		// it applies.
		return DomainRadius.current(entity, fallbackRadius);
	}

	public static Entity createDomainSceneEntity(
			EntityType<?> type,
			ServerLevel level,
			CompoundTag nbt,
			Consumer<Entity> consumer,
			BlockPos spawnPos,
			MobSpawnType spawnType,
			boolean alignPosition,
			boolean invertY,
			Operation<Entity> original) {
		DomainSceneContinuation.SceneSpawnTarget target =
				DomainSceneContinuation.resolveSpawn(level, spawnPos, DomainSceneContinuation.active());
		// Suppression returns null with no entity created. Otherwise the original runs with the
		// resolved level and position, and every other argument is unchanged.
		if (target.suppressed()) {
			return null;
		}
		return original.call(type, target.level(), nbt, consumer, target.pos(),
				spawnType, alignPosition, invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// alignVisual runs before resolveAddLevel so the level is chosen for the aligned entity. A
		// null level reports false and adds nothing, and a different level adds through m_7967_
		// instead of the original.
		DomainSceneContinuation.alignVisual(entity, continuation);
		ServerLevel targetWorld = DomainSceneContinuation.resolveAddLevel(level, entity, continuation);
		if (targetWorld == null) {
			return false;
		}
		if (targetWorld != level) {
			return targetWorld.m_7967_(entity);
		}
		return original.call(level, entity);
	}
}
