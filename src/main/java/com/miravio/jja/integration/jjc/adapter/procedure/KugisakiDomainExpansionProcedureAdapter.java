/*
 * Routes one JJC domain expansion procedure's wrapped world calls into the domain interior that
 * DomainSceneContinuation resolves. runBarrierCreateAndResolveInteriorContinuation publishes the
 * continuation to the caller's LocalRef and to the shared state that
 * DomainSceneContinuation.active() reads. The particle, spawn and add wrappers read active() on
 * each call, so they follow whatever continuation was set before them. Each wrapper either
 * suppresses the call, passes it to the original unchanged, or reissues it against the resolved
 * level and position. clearContinuationContext resets that shared state.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainRadius;
import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * Pass-through adapter for JJC procedure ownership under the root Barrier contract.
 *
 * <p>These helpers keep JJC procedure/mixin classes thin. Domain-scene semantics come from
 * {@link DomainSceneContinuation} and {@link DomainRadius}; mixins should only route original
 * JJC calls into these adapter entrypoints.</p>
 */
public final class KugisakiDomainExpansionProcedureAdapter {
	private KugisakiDomainExpansionProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	/**
	 * The barrier call runs before continueAfterBarrierCreate so the resolution sees the world
	 * with the barrier in place. The result, even null, goes unchanged into continuationRef for
	 * the procedure's later locals and into the shared state for the scene wrappers.
	 */
	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor world,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract continuation =
				DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
		continuationRef.set(continuation);
		DomainSceneContinuation.set(continuation);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor originalWorld,
			JjcDomainInteriorContinuationContract continuation) {
		// A null continuation keeps the procedure's own world; resolveContinuationEntity applies
		// the same rule to the entity.
		return continuation == null ? originalWorld : continuation.world();
	}

	public static net.minecraft.world.entity.Entity resolveContinuationEntity(
			net.minecraft.world.entity.Entity originalEntity,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? originalEntity : continuation.entity();
	}

	public static double resolveCurrentRadius(Entity entity, double fallbackRadius) {
		return DomainRadius.current(entity, fallbackRadius);
	}

	public static int sendSceneParticles(
			ServerLevel level,
			ParticleOptions type,
			double x,
			double y,
			double z,
			int count,
			double offsetX,
			double offsetY,
			double offsetZ,
			double speed,
			Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		DomainSceneContinuation.SceneParticleTarget particleTarget =
				DomainSceneContinuation.resolveParticle(level, originalPos, DomainSceneContinuation.active());
		// Suppression reports 0 particles without sending any. Only the same level instance with
		// an equal position keeps the original call. Any change bypasses the original and sends
		// through m_8767_ on the resolved level; for example, the position moving from (0, 64, 0)
		// to (0, 80, 0) in the same level takes this route.
		if (particleTarget.suppressed()) {
			return 0;
		}
		if (particleTarget.level() == level && particleTarget.pos().equals(originalPos)) {
			return original.call(level, type, x, y, z, count, offsetX, offsetY, offsetZ, speed);
		}
		return particleTarget.level().m_8767_(type,
				particleTarget.pos().f_82479_, particleTarget.pos().f_82480_, particleTarget.pos().f_82481_,
				count, offsetX, offsetY, offsetZ, speed);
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
		// A suppressed spawn returns null without creating anything, so callers must accept null;
		// otherwise only level and position are swapped for the resolved ones.
		if (target.suppressed()) {
			return null;
		}
		return original.call(type, target.level(), nbt, consumer, target.pos(),
				spawnType, alignPosition, invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity entity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// alignVisual runs before resolveAddLevel, so the level is chosen for the aligned entity.
		// A null level drops the add and reports false, and a different level adds the entity
		// through its own m_7967_ instead of the original.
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
