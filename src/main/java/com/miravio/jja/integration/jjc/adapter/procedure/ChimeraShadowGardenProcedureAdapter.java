/*
 * Static hooks wrapped around the calls of one domain procedure, so that after its barrier is
 * built the rest of the procedure can be redirected through a continuation resolved by
 * DomainSceneContinuation. The barrier hook runs the original barrier step, then stores the
 * resolved continuation in the caller's LocalRef and also as the shared active context. The
 * particle, spawn and add hooks get no continuation argument and read that shared context through
 * active(), while resolveContinuationWorld and resolveContinuationEntity use the LocalRef value.
 * clearContinuationContext resets the shared context.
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

public final class ChimeraShadowGardenProcedureAdapter {
	private ChimeraShadowGardenProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	/**
	 * The wrapped barrier call runs first, so the continuation is resolved against the world as
	 * the barrier step left it.
	 */
	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y,
			double z, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		continuation.set(resolved);
		// Publishing the same value as shared state is what lets the later hooks, which take no
		// continuation parameter, redirect their work.
		DomainSceneContinuation.set(resolved);
	}

	/**
	 * A null continuation means no redirect, so the procedure keeps its own world; the entity hook
	 * below follows the same rule.
	 */
	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}

	/**
	 * Delegates to DomainRadius.current with the procedure's radius as the input value.
	 */
	public static double resolveCurrentRadius(Entity entity, double radius) {
		return DomainRadius.current(entity, radius);
	}

	public static int sendSceneParticles(ServerLevel level, ParticleOptions particle, double x, double y, double z,
			int count, double xOffset, double yOffset, double zOffset, double speed, Operation<Integer> original) {
		Vec3 originalPos = new Vec3(x, y, z);
		DomainSceneContinuation.SceneParticleTarget target = DomainSceneContinuation.resolveParticle(level, originalPos,
				DomainSceneContinuation.active());
		// A suppressed target sends nothing and reports 0 to the caller.
		if (target.suppressed())
			return 0;
		// The original call runs only when the target is the same level instance and an equal
		// position. Otherwise m_8767_ is called on the target level at the resolved coordinates,
		// keeping the caller's count, offsets and speed.
		return target.level() == level && target.pos().equals(originalPos)
				? original.call(level, particle, x, y, z, count, xOffset, yOffset, zOffset, speed)
				: target.level().m_8767_(particle, target.pos().f_82479_, target.pos().f_82480_, target.pos().f_82481_,
						count, xOffset, yOffset, zOffset, speed);
	}

	public static Entity createDomainSceneEntity(EntityType<?> entityType, ServerLevel level, CompoundTag tag,
			Consumer<Entity> consumer, BlockPos spawnPos, MobSpawnType spawnType, boolean alignPosition,
			boolean invertY, Operation<Entity> original) {
		DomainSceneContinuation.SceneSpawnTarget target = DomainSceneContinuation.resolveSpawn(level, spawnPos,
				DomainSceneContinuation.active());
		// Suppression yields null instead of an entity. Otherwise only the level and position are
		// replaced, and type, tag, consumer, spawn type and both flags pass through unchanged.
		return target.suppressed()
				? null
				: original.call(entityType, target.level(), tag, consumer, target.pos(), spawnType, alignPosition,
						invertY);
	}

	public static boolean addDomainSceneEntity(ServerLevel level, Entity sceneEntity, Operation<Boolean> original) {
		JjcDomainInteriorContinuationContract continuation = DomainSceneContinuation.active();
		// The entity is aligned before resolveAddLevel chooses where it goes.
		DomainSceneContinuation.alignVisual(sceneEntity, continuation);
		ServerLevel targetLevel = DomainSceneContinuation.resolveAddLevel(level, sceneEntity, continuation);
		// A null level drops the entity, and the add reports false.
		if (targetLevel == null)
			return false;
		// Identity comparison: a different level bypasses the original call and adds through
		// m_7967_ on that level.
		return targetLevel != level ? targetLevel.m_7967_(sceneEntity)
				: original.call(level, sceneEntity);
	}
}
