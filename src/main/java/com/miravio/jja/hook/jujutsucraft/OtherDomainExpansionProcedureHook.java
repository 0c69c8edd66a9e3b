/*
 * Wraps a domain expansion's barrier creation so that the later steps can use a resolved interior
 * world and entity. The barrier method stores the continuation in the caller's LocalRef and in
 * JjaDomainApi's active state. The resolve methods then pick from the LocalRef, and
 * clearContinuationContext empties the active state.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.domain.JjaDomainApi.InteriorContinuation;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class OtherDomainExpansionProcedureHook {
	private OtherDomainExpansionProcedureHook() {
	}

	public static void clearContinuationContext() {
		JjaDomainApi.clearActiveDomainExpansionContinuation();
	}

	/**
	 * The wrapped creation runs first, because the continuation is looked up only after the
	 * barrier exists.
	 */
	public static void runBarrierCreateAndResolveInteriorContinuation(
			LevelAccessor world,
			double x,
			double y,
			double z,
			Entity entity,
			Operation<Void> original,
			LocalRef<InteriorContinuation> continuation) {
		original.call(world, x, y, z, entity);
		InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(LevelAccessor original, InteriorContinuation continuation) {
		// A null continuation keeps the original world. Likewise, the entity method keeps the
		// original entity.
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(Entity original, InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}
}
