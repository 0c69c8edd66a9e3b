/*
 * Moves the rest of this domain procedure into a closed interior continuation. After the wrapped
 * barrier creation, the resolved continuation is stored in the LocalRef and as JjaDomainApi's
 * active continuation. World and entity reads use its values when it is non-null and keep the
 * originals otherwise. clearContinuationContext clears the active slot.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class CoffinOfTheIronMountainProcedureHook {

	private CoffinOfTheIronMountainProcedureHook() {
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
		// Resolving needs the barrier already created, so the wrapped call runs before it.
		original.call(world, x, y, z, entity);
		JjaDomainApi.InteriorContinuation resolved =
				JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
		continuation.set(resolved);
		JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
	}

	public static LevelAccessor resolveContinuationWorld(
			LevelAccessor original, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.world();
	}

	public static Entity resolveContinuationEntity(
			Entity original, JjaDomainApi.InteriorContinuation continuation) {
		return continuation == null ? original : continuation.entity();
	}
}
