/*
 * Redirects a domain procedure into a continuation resolved after barrier creation, covering only
 * its world and entity. The barrier wrapper runs the original call, then stores the resolved
 * continuation in a LocalRef and as the shared active continuation; clearContinuationContext
 * resets the shared copy. A null continuation leaves world and entity unchanged.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.JjaDomainApi;
import com.miravio.jja.feature.jja.domain.JjaDomainApi.InteriorContinuation;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.sugar.ref.LocalRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public final class KashimoDomainProcedureHook {
    private KashimoDomainProcedureHook() {}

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
            LocalRef<InteriorContinuation> continuation) {
        // Resolution comes after the wrapped barrier call, using the same world and entity.
        original.call(world, x, y, z, entity);
        InteriorContinuation resolved = JjaDomainApi.continueClosedInteriorDomainExpansionAfterBarrierCreate(world, entity);
        // The LocalRef feeds the two resolvers below; the active copy is shared with other hooks
        // that read it.
        continuation.set(resolved);
        JjaDomainApi.setActiveDomainExpansionContinuation(resolved);
    }

    public static LevelAccessor resolveContinuationWorld(LevelAccessor original, InteriorContinuation continuation) {
        return continuation == null ? original : continuation.world();
    }

    public static Entity resolveContinuationEntity(Entity original, InteriorContinuation continuation) {
        return continuation == null ? original : continuation.entity();
    }
}
