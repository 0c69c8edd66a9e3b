/*
 * Chooses the dimension in which a domain's effects run: the portals domain dimension when the
 * owner's state has CLOSED_IP_INTERIOR topology, otherwise the exterior dimension passed in.
 */
package com.miravio.jja.feature.jja.domain.de;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class DomainExecutionWorldResolver {
    private DomainExecutionWorldResolver() {
    }

    public static ResourceKey<Level> resolveExecutionDimension(Entity owner, ResourceKey<Level> exteriorDimension) {
        return resolveExecutionDimension(DomainStateView.of(owner), exteriorDimension);
    }

    /**
     * A null state falls back to the exterior dimension. The entity overload builds the state view
     * first, and shouldUseInterior applies the same topology test.
     */
    public static ResourceKey<Level> resolveExecutionDimension(DomainStateView state, ResourceKey<Level> exteriorDimension) {
        return state != null && state.topology() == DomainTopology.CLOSED_IP_INTERIOR
                ? DomainExpansionImmersivePortalsService.DOMAIN_DIMENSION
                : exteriorDimension;
    }

    static boolean shouldUseInterior(DomainStateView state) {
        return state != null && state.topology() == DomainTopology.CLOSED_IP_INTERIOR;
    }
}
