/*
 * Redirects this domain procedure's entity spawns toward a closed-interior location when an
 * interior continuation is active, and lets the domain API rewrite a scene counter.
 * runBarrierCreateAndResolveInteriorContinuation runs the wrapped barrier call, then stores the
 * resolved continuation locally and in the shared active slot that the spawn and add wrappers
 * read. clearContinuationContext empties that slot.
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

public final class IdleDeathGambleProcedureHook {
	private IdleDeathGambleProcedureHook() {
	}

	public static void clearContinuationContext() {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor level,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<JjaDomainApi.InteriorContinuation> continuationRef
	) {
		// The barrier call comes first; the continuation found afterward is kept in both places so
		// that locals and scene wrappers match.
		original.call(level, x, y, z, entity);
		JjaDomainApi.InteriorContinuation continuation =
				JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(level, entity);
		continuationRef.set(continuation);
		JjaDomainApi.setActiveDomainExpansionContinuation(continuation);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor level,
			JjaDomainApi.InteriorContinuation continuation
	) {
		// A null continuation leaves the level and entity as passed; otherwise the continuation's
		// world and entity replace them.
		return continuation == null ? level : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity entity, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? entity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double originalRadius) {
		return JjaDomainApi.resolveCurrentRadius(entity, originalRadius);
	}

	public static double resolveSceneSpawnCounter(Entity entity, String key, double originalValue) {
		// The counter value the procedure was about to use is passed with its key to the domain
		// API, and that API's result replaces it.
		return JjaDomainApi.resolveDelayedIdleDeathGambleSceneCounter(entity, key, originalValue);
	}

	public static Entity createDomainSceneEntity(
			EntityType<?> entityType,
			ServerLevel level,
			CompoundTag tag,
			Consumer<Entity> consumer,
			BlockPos pos,
			MobSpawnType spawnType,
			boolean align,
			boolean invert,
			Operation<Entity> original
	) {
		JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
				level,
				pos,
				JjaDomainApi.activeDomainExpansionContinuation()
		);
		// A suppressed spawn returns null; otherwise only the level and position are swapped for
		// the resolved ones.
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
				align,
				invert
		);
	}

	public static boolean addDomainSceneEntity(
			ServerLevel level,
			Entity entity,
			Operation<Boolean> original
	) {
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		// The entity is aligned before the add level is chosen. A null level returns false, a
		// different level adds the entity directly, and the same level goes through the wrapped
		// call.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(entity, continuation);
		ServerLevel target =
				JjaDomainApi.resolveContinuationSceneAddLevel(level, entity, continuation);
		if (target == null) {
			return false;
		}
		if (target != level) {
			return target.m_7967_(entity);
		}
		return original.call(level, entity);
	}
}
