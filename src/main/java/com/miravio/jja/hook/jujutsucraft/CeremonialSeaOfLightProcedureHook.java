/*
 * Moves the domain procedure's later steps into a closed interior continuation. Once the barrier
 * exists, the resolved continuation is kept both in a shared local and as the API's active
 * continuation, and world and entity reads switch to its values when it is non-null. Scene
 * particles, scene entity spawns and level additions go to the level and position the domain API
 * resolves from the active continuation, or are dropped when it reports suppression.
 * clearContinuationContext empties the active slot.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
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

public final class CeremonialSeaOfLightProcedureHook {

	private CeremonialSeaOfLightProcedureHook() {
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
		// The wrapped barrier creation runs before the continuation is resolved. The result is
		// then published twice: in the LocalRef for this procedure's own reads, and in the API's
		// active slot that the particle and spawn methods read.
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation resolved =
				JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	/**
	 * A null continuation leaves the procedure on its own world and caster.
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

	public static int sendSceneParticles(
			ServerLevel level,
			ParticleOptions particle,
			double x,
			double y,
			double z,
			int count,
			double xOffset,
			double yOffset,
			double zOffset,
			double speed,
			Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		JjaDomainApi.SceneParticleTarget target =
				JjaDomainApi.resolveContinuationSceneParticleTarget(
						level, originalPos, JjaDomainApi.activeDomainExpansionContinuation());
		if (target.suppressed()) {
			return 0;
		}
		// Only the same level object with an equal position goes through the wrapped call. Any
		// redirect issues the particle call on the target level at the target position with the
		// other arguments unchanged. A suppressed target reports 0 particles.
		if (target.level() == level && target.pos().equals(originalPos)) {
			return original.call(
					level, particle, x, y, z, count, xOffset, yOffset, zOffset, speed);
		}
		return target.level()
				.m_8767_(
						particle,
						target.pos().f_82479_,
						target.pos().f_82480_,
						target.pos().f_82481_,
						count,
						xOffset,
						yOffset,
						zOffset,
						speed);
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
		// A null return stands for a suppressed spawn. Otherwise only the level and position
		// handed to the original factory are swapped.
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
		// The entity is aligned before the level is chosen. A null level drops it and returns
		// false, and a different level receives it directly instead of through the wrapped call.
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
