package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainSceneContinuation;
import com.miravio.jja.jujutsu.barrier.de.JjcDomainInteriorContinuationContract;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Pass-through adapter for JJC procedure ownership under the root Barrier contract.
 *
 * <p>These helpers keep JJC procedure/mixin classes thin. Domain-scene semantics come from
 * {@link DomainSceneContinuation}; mixins should only route original
 * JJC calls into these adapter entrypoints.</p>
 */
public final class OtherDomainExpansionProcedureAdapter {
	private OtherDomainExpansionProcedureAdapter() {
	}

	/**
	 * Resets the shared continuation; the caller's LocalRef is not cleared here.
	 */
	public static void clearContinuationContext() {
		DomainSceneContinuation.clear();
	}

	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor world,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<JjcDomainInteriorContinuationContract> continuationRef) {
		// The original barrier call must run before the continuation is resolved from its result.
		original.call(world, x, y, z, entity);
		JjcDomainInteriorContinuationContract continuation =
				DomainSceneContinuation.continueAfterBarrierCreate(world, entity);
		// The LocalRef feeds later redirects in this procedure call; the shared slot is read
		// through DomainSceneContinuation.
		continuationRef.set(continuation);
		DomainSceneContinuation.set(continuation);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor originalWorld,
			JjcDomainInteriorContinuationContract continuation) {
		// A null continuation keeps the original world; the entity resolver below follows the same
		// rule.
		return continuation == null ? originalWorld : continuation.world();
	}

	public static net.minecraft.world.entity.Entity resolveContinuationEntity(
			net.minecraft.world.entity.Entity originalEntity,
			JjcDomainInteriorContinuationContract continuation) {
		return continuation == null ? originalEntity : continuation.entity();
	}
}
