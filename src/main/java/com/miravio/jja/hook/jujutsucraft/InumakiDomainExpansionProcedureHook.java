/*
 * Redirects this domain procedure's entity spawns toward a closed-interior location when an
 * interior continuation is active. runBarrierCreateAndResolveInteriorContinuation runs the wrapped
 * barrier call, then stores the resolved continuation in the caller's local reference and in the
 * shared active slot that the spawn and add wrappers read. clearContinuationContext empties that
 * slot.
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

public final class InumakiDomainExpansionProcedureHook {
	private InumakiDomainExpansionProcedureHook() {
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
		// The wrapped barrier call precedes the continuation lookup, and the result goes to both
		// the local and the shared slot.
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
		// With no continuation the level and entity pass through; otherwise the continuation's
		// world and entity are used.
		return continuation == null ? level : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity entity, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? entity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double originalRadius) {
		return JjaDomainApi.resolveCurrentRadius(entity, originalRadius);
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
		// A suppressed spawn yields null. Otherwise the wrapped factory runs in the resolved level
		// at the resolved position with all other arguments unchanged.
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
		// Alignment comes before the add level is chosen. A null level returns false, a different
		// level adds the entity directly, and the same level uses the wrapped call.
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
