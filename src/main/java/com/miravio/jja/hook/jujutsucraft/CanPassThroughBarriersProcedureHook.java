/*
 * Widens a barrier pass-through check. An original true result stands as it is, and the domain
 * barrier service is consulted for the entity only when the original result is false.
 */
package com.miravio.jja.hook.jujutsucraft;

import com.miravio.jja.feature.jja.domain.de.DomainBarrierPassThroughService;

import net.minecraft.world.entity.Entity;

public final class CanPassThroughBarriersProcedureHook {
    private CanPassThroughBarriersProcedureHook() {
    }

    public static boolean canPassThroughBarrier(boolean original, Entity entity) {
        return original || DomainBarrierPassThroughService.canPassThroughBarrier(entity);
    }
}
