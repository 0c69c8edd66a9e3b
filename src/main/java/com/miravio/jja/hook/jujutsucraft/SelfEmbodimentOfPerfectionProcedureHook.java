/*
 * Static helpers that wrappers call around a closed domain-expansion procedure. The
 * barrier-creation wrapper runs the wrapped call first, then asks JjaDomainApi for an interior
 * continuation and stores it both in the caller's LocalRef and as the active continuation. The
 * resolve methods swap in the continuation's world and entity when one exists. The scene-entity
 * hooks read the active continuation to redirect or suppress spawns, so it stays in effect for
 * them until clearContinuationContext drops it.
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

public final class SelfEmbodimentOfPerfectionProcedureHook {
	private SelfEmbodimentOfPerfectionProcedureHook() {}

	/**
	 * The original call runs before the continuation is requested, so the barrier already exists
	 * when JjaDomainApi resolves it. A null continuation is stored as is, and the resolve methods
	 * below then fall back to the caller's values.
	 */
	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z, Entity entity, Operation<Void> original, LocalRef<JjaDomainApi.InteriorContinuation> continuationRef) {
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuationRef.set(continuation);
		JjaDomainApi.setActiveDomainExpansionContinuation(continuation);
	}

	/**
	 * A null continuation returns the caller's world unchanged; otherwise the continuation's world
	 * replaces it.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor world, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? world : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity entity, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? entity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double fallbackRadius) {
		return JjaDomainApi.resolveCurrentRadius(entity, fallbackRadius);
	}

	public static void clearContinuationContext() {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	/**
	 * A suppressed target returns null without calling the original, so no entity is built.
	 * Otherwise the original factory runs with the target's level and position in place of the
	 * caller's.
	 */
	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel world, CompoundTag nbt, Consumer<Entity> finalizeSpawn, BlockPos pos, MobSpawnType spawnType, boolean moveThenPropagate, boolean reserveEntityId, Operation<Entity> original) {
		JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(world, pos, JjaDomainApi.activeDomainExpansionContinuation());
		if (target.suppressed())
			return null;
		return original.call(entityType, target.level(), nbt, finalizeSpawn, target.pos(), spawnType, moveThenPropagate, reserveEntityId);
	}

	/**
	 * Alignment runs before the level is resolved. A null level drops the entity and returns
	 * false. A different level adds the entity through that level's m_7967_ and skips the
	 * original. The same level uses the original.
	 */
	public static boolean addDomainSceneEntity(ServerLevel world, Entity entity, Operation<Boolean> original) {
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(entity, continuation);
		ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(world, entity, continuation);
		if (targetLevel == null)
			return false;
		if (targetLevel != world)
			return targetLevel.m_7967_(entity);
		return original.call(world, entity);
	}
}
