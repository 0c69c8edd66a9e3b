/*
 * Owns one clash state and forwards each call to it, passing the game time through so that the
 * state can rotate its ticks.
 */
package com.miravio.jja.feature.jja.domain.de;

import java.util.Collection;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

final class DomainExpansionOpenBarrierClashCoordinator {
    private final AuthoritativeOpenBarrierClashState state = new AuthoritativeOpenBarrierClashState();

    /**
     * Removes the owner from both roles: its own open-barrier entries go, and it is taken out of
     * other owners' closed lists, which can drop those entries too.
     */
    void clearOwner(UUID ownerId) {
        this.state.clearOpenOwner(ownerId);
        this.state.removeClosedOwner(ownerId);
    }

    void record(UUID openOwnerId, Vec3 openCenter, UUID closedOwnerId, long gameTime) {
        this.state.record(openOwnerId, openCenter, closedOwnerId, gameTime);
    }

    boolean hasCurrentOpenOwner(UUID openOwnerId, long gameTime) {
        return this.state.hasCurrentOpenOwner(openOwnerId, gameTime);
    }

    boolean hasRecentOpenOwner(UUID openOwnerId, long gameTime) {
        return this.state.hasRecentOpenOwner(openOwnerId, gameTime);
    }

    /**
     * The list comes back typed as a Collection, holding one record per open owner.
     */
    Collection<AuthoritativeOpenBarrierClashState.ClashRecord> findOpenOwnerRecords(UUID closedOwnerId, long gameTime) {
        return this.state.findOpenOwnerRecords(closedOwnerId, gameTime);
    }

    @Nullable
    AuthoritativeOpenBarrierClashState.ClashRecord selectNearestOpenOwner(Collection<AuthoritativeOpenBarrierClashState.ClashRecord> clashRecords,
                                                                          Vec3 center) {
        return AuthoritativeOpenBarrierClashState.selectNearestOpenOwner(clashRecords, center);
    }
}
