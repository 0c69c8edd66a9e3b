/*
 * Picks where a pocket gets built. The pocket center is used only for a managed transferred
 * session that has one; otherwise, including when the pocket center is null, the original center
 * is used.
 */
package com.miravio.jja.feature.jja.domain.de;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionPocketBuildCenterRules {
    private DomainExpansionPocketBuildCenterRules() {
    }

    static Vec3 resolveTransferredPocketBuildCenter(boolean managedTransferredSession, Vec3 originalCenter,
            @Nullable Vec3 pocketCenter) {
        if (managedTransferredSession && pocketCenter != null) {
            return pocketCenter;
        }
        return originalCenter;
    }
}
