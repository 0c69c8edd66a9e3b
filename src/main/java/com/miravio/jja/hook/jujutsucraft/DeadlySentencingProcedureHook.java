/*
 * Moves a domain's barrier creation and scene spawning into an interior continuation that is
 * resolved right after the barrier is built. The barrier wrapper stores that continuation both in
 * the caller's local and as the domain API's shared active continuation. Later spawn and add hooks
 * read only the shared value. Both the clear and finalize methods reset it, so scene entities are
 * redirected only between the barrier call and one of those resets.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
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

public final class DeadlySentencingProcedureHook {
	/**
	 * One policy serves spawn-target resolution and exterior visual sync, so placement and visual
	 * sync agree.
	 */
	private static final JjaDomainApi.ScenePlacementPolicy SCENE_PLACEMENT =
			JjaDomainApi.ScenePlacementPolicy.PRIMARY_AND_EXTERIOR_VISUAL;

	private DeadlySentencingProcedureHook() {
	}

	public static void clearContinuationContext() {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	public static void finalizeContinuationContext(@Nullable JjaDomainApi.InteriorContinuation continuation) {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y, double z,
			Entity entity, Operation<Void> original,
			LocalRef<JjaDomainApi.InteriorContinuation> continuation) {
		// The barrier is created first because the continuation comes from the
		// after-barrier-create step.
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(
				world, entity);
		// Set in both places: the local feeds the world and entity resolvers, the shared value
		// feeds the spawn and add hooks.
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	/**
	 * A null continuation keeps the procedure's own world; otherwise the continuation's world
	 * replaces it.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.world();
	}

	/**
	 * Same rule for the entity: null keeps the original, otherwise the continuation's entity is
	 * used.
	 */
	public static Entity resolveContinuationEntity(Entity original, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double radius) {
		return JjaDomainApi.resolveCurrentRadius(entity, radius);
	}

	/**
	 * Keeps the original factory but swaps in the level and position from the resolved spawn
	 * target. A suppressed target returns null without calling the original, so callers can get a
	 * null entity.
	 */
	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(level, spawnPos,
				JjaDomainApi.activeDomainExpansionContinuation(), SCENE_PLACEMENT);
		if (target.suppressed()) {
			return null;
		}
		return original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition,
				invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		// Alignment happens before choosing the level, so the entity's position is already
		// adjusted when it is added.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(sceneEntity, continuation);
		ServerLevel targetLevel = JjaDomainApi.resolveContinuationSceneAddLevel(level, sceneEntity, continuation);
		// No target level means the entity is dropped and the add reports false.
		if (targetLevel == null) {
			return false;
		}
		// A different level gets the entity through addFreshEntity; the same level goes through
		// the original call.
		boolean added = targetLevel != level ? targetLevel.m_7967_(sceneEntity)
				: original.call(level, sceneEntity);
		// Exterior visual sync runs only after a successful add.
		if (added) {
			JjaDomainApi.syncContinuationExteriorSceneVisual(sceneEntity, continuation, SCENE_PLACEMENT);
		}
		return added;
	}
}
