/*
 * Redirects this domain procedure's block reads and entity spawns toward a closed-interior
 * location when an interior continuation is active. runBarrierCreateAndResolveInteriorContinuation
 * runs the wrapped barrier call, then resolves the continuation and stores it both in the caller's
 * local reference and in the shared active slot. The scene methods read that shared slot, so they
 * only redirect once it has been set, and clearContinuationContext empties it again.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public final class HorizonOfTheCaptivatingSkandhaProcedureHook {
	private HorizonOfTheCaptivatingSkandhaProcedureHook() {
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
		// The continuation lookup follows the wrapped barrier call. Writing the result to both the
		// local and the shared slot lets the procedure's locals and the scene wrappers agree.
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
		// A null continuation keeps the caller's level and entity; otherwise the continuation's
		// world and entity take their place.
		return continuation == null ? level : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity entity, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? entity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double originalRadius) {
		return JjaDomainApi.resolveCurrentRadius(entity, originalRadius);
	}

	public static BlockState getSceneBlockState(
			LevelAccessor level,
			BlockPos pos,
			Operation<BlockState> original
	) {
		JjaDomainApi.SceneBlockTarget target = JjaDomainApi.resolveContinuationSceneBlockTarget(
				level,
				pos,
				JjaDomainApi.activeDomainExpansionContinuation()
		);
		// A suppressed target falls back to the wrapped read of the requested position rather than
		// dropping it.
		if (target.suppressed()) {
			return original.call(level, pos);
		}
		// If the resolved level is the same object and the position is equal, for example (0, 80,
		// 0) resolving to (0, 80, 0), the wrapped call runs. Any other result reads the target
		// level at the target position.
		if (target.level() == level && target.pos().equals(pos)) {
			return original.call(level, pos);
		}
		return target.level().m_8055_(target.pos());
	}

	public static net.minecraft.world.entity.Entity createDomainSceneEntity(
			net.minecraft.world.entity.EntityType<?> entityType,
			net.minecraft.server.level.ServerLevel level,
			CompoundTag tag,
			Consumer<net.minecraft.world.entity.Entity> consumer,
			BlockPos pos,
			MobSpawnType spawnType,
			boolean align,
			boolean invert,
			Operation<net.minecraft.world.entity.Entity> original
	) {
		JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(
				level,
				pos,
				JjaDomainApi.activeDomainExpansionContinuation()
		);
		// A suppressed spawn returns null. Otherwise the wrapped factory runs with only the level
		// and position replaced by the resolved ones.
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
			net.minecraft.server.level.ServerLevel level,
			net.minecraft.world.entity.Entity entity,
			Operation<Boolean> original
	) {
		JjaDomainApi.InteriorContinuation continuation = JjaDomainApi.activeDomainExpansionContinuation();
		// Alignment against the continuation happens before the add level is chosen. A null level
		// returns false without adding; a different level receives the entity directly without the
		// wrapped call; the same level uses the wrapped call.
		JjaDomainApi.alignContinuationDomainVisualSceneEntity(entity, continuation);
		net.minecraft.server.level.ServerLevel target =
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
