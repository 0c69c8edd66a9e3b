/*
 * Widens the barrier check so an entity passes if the original check allowed it or
 * DomainBarrierPassThroughService does.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainBarrierPassThroughService;

import net.minecraft.world.entity.Entity;

public final class CanPassThroughBarriersProcedureAdapter {
    private CanPassThroughBarriersProcedureAdapter() {}

    public static boolean canPassThroughBarrier(boolean original, Entity entity) {
        // The or short-circuits, so the service is consulted only when original is false.
        return original || DomainBarrierPassThroughService.canPassThroughBarrier(entity);
    }
}
