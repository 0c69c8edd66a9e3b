/*
 * Hooks that run one procedure's barrier creation and then swap the procedure's world and entity
 * for those of an interior continuation resolved afterwards. The continuation is kept both in the
 * caller's LocalRef and as DomainSceneContinuation's shared state, which clearContinuationContext
 * empties.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CoffinOfTheIronMountainProcedureAdapter {
	private CoffinOfTheIronMountainProcedureAdapter() {
	}

	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(LevelAccessor world, double x, double y,
			double z, Entity entity, Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuation) {
		// The original barrier step runs before the continuation is resolved from the same world
		// and entity.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract resolved = DomainSceneContinuation.continueAfterBarrierCreate(world,
				entity);
		continuation.set(resolved);
		// Shared state is set even though this file never reads it back through active().
		DomainSceneContinuation.set(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original,
			JjcDomainInteriorContinuationContract continuation) {
		// With no continuation, the caller's world and entity are kept; otherwise the
		// continuation's own are used.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? original : continuation.entity();
	}
}
