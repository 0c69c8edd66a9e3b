/*
 * Replaces the barrier collapse radius for the AI domain expansion entity by asking
 * DomainBarrierProjectionRuntime, which receives the entity and the native radius.
 */
package com.miravio.jja.integration.jjc.adapter.procedure;

import com.miravio.jja.jujutsu.barrier.de.DomainBarrierProjectionRuntime;

import net.minecraft.world.entity.Entity;

public final class AIDomainExpansionEntityProcedureAdapter {
    private AIDomainExpansionEntityProcedureAdapter() {}

    public static double resolveManagedShellCollapseRadius(
            Entity entity,
            double vanillaRadius) {
        return DomainBarrierProjectionRuntime.resolveBarrierCollapseRadius(
                entity,
                vanillaRadius);
    }
}
