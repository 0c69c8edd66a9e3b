/*
 * Redirects a domain procedure's block reads, particle sends and entity spawns toward a
 * closed-interior location whenever an interior continuation is active.
 * runBarrierCreateAndResolveInteriorContinuation runs the wrapped barrier call first. It then
 * resolves the continuation, stores it in the caller's local reference and publishes it as the
 * shared active continuation in JjaDomainApi. The scene methods read that shared slot, so they
 * only redirect after it has been set, and clearContinuationContext empties it again. Each scene
 * method lets the wrapped call proceed unchanged, sends it to the resolved level and position, or
 * suppresses it.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

public final class GraveyardDomainProcedureHook {
	private GraveyardDomainProcedureHook() {
	}

	/**
	 * The domain API receives the procedure's own radius together with the entity, and its answer
	 * replaces that radius.
	 */
	public static double resolveCurrentRadius(Entity entity, double originalRadius) {
		return JjaDomainApi.resolveCurrentRadius(entity, originalRadius);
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
		// The wrapped barrier call runs before the continuation lookup. The result is written to
		// both the local reference and the shared active slot, so later procedure locals and the
		// scene wrappers see the same value.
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
		// With no continuation the caller's level is kept; otherwise the continuation's world
		// replaces it. resolveContinuationEntity below applies the same rule to the entity.
		return continuation == null ? level : continuation.world();
	}

	public static net.minecraft.world.entity.Entity resolveContinuationEntity(
			net.minecraft.world.entity.Entity entity,
			JjaDomainApi.InteriorContinuation continuation
	) {
		return continuation == null ? entity : continuation.entity();
	}

	public static net.minecraft.world.level.block.state.BlockState getSceneBlockState(
			LevelAccessor level,
			net.minecraft.core.BlockPos pos,
			Operation<net.minecraft.world.level.block.state.BlockState> original
	) {
		JjaDomainApi.SceneBlockTarget target = JjaDomainApi.resolveContinuationSceneBlockTarget(level, pos, JjaDomainApi.activeDomainExpansionContinuation());
		// A suppressed target still reads the requested position through the wrapped call, unlike
		// the particle and spawn paths, which drop the action.
		if (target.suppressed()) {
			return original.call(level, pos);
		}
		// For example, a request for (4, 70, 4) that resolves to (4, 70, 4) in the same level
		// object takes the wrapped call. If it resolves to any other position or level, the target
		// level is read at the target position instead.
		if (target.level() == level && target.pos().equals(pos)) {
			return original.call(level, pos);
		}
		return target.level().m_8055_(target.pos());
	}

	public static int sendSceneParticles(
			net.minecraft.server.level.ServerLevel level,
			net.minecraft.core.particles.ParticleOptions particle,
			double x,
			double y,
			double z,
			int count,
			double spreadX,
			double spreadY,
			double spreadZ,
			double speed,
			Operation<Integer> original
	) {
		Vec3 requested = new Vec3(x, y, z);
		JjaDomainApi.SceneParticleTarget target = JjaDomainApi.resolveContinuationSceneParticleTarget(level, requested, JjaDomainApi.activeDomainExpansionContinuation());
		// Suppressed particles are never sent, and 0 is returned in place of the send's result.
		if (target.suppressed()) {
			return 0;
		}
		// Vec3 equality compares all three coordinates exactly. Any shifted position is therefore
		// sent through the target level with the same particle, count, spread and speed.
		if (target.level() == level && target.pos().equals(requested)) {
			return original.call(level, particle, x, y, z, count, spreadX, spreadY, spreadZ, speed);
		}
		return target.level().m_8767_(
				particle,
				target.pos().f_82479_,
				target.pos().f_82480_,
				target.pos().f_82481_,
				count,
				spreadX,
				spreadY,
				spreadZ,
				speed
		);
	}

	public static net.minecraft.world.entity.Entity createDomainSceneEntity(
			net.minecraft.world.entity.EntityType<?> entityType,
			net.minecraft.server.level.ServerLevel level,
			net.minecraft.nbt.CompoundTag tag,
			java.util.function.Consumer<net.minecraft.world.entity.Entity> consumer,
			net.minecraft.core.BlockPos pos,
			net.minecraft.world.entity.MobSpawnType spawnType,
			boolean align,
			boolean invert,
			Operation<net.minecraft.world.entity.Entity> original
	) {
		JjaDomainApi.SceneSpawnTarget target = JjaDomainApi.resolveContinuationSceneSpawnTarget(level, pos, JjaDomainApi.activeDomainExpansionContinuation());
		// A suppressed spawn yields null instead of an entity. Otherwise the wrapped factory
		// builds the entity in the resolved level at the resolved position, and every other
		// argument passes through unchanged.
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
		// The entity is aligned against the continuation before the add level is chosen. A null
		// level drops the add and returns false; a different level adds the entity there directly
		// without the wrapped call; the same level uses the wrapped call.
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
