/*
 * Sends a managed summon back to its owner through SummonLifecycleService's crouch right-click
 * release path. A summon counts as returnable only when the lifecycle service manages it and its
 * direct owner resolves, and returnManagedSummon checks both conditions before releasing.
 */
package com.miravio.jja.feature.jja.technique.shared.summon;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

public final class SummonReturnService {

    private SummonReturnService() {
    }

    public static boolean isReturnableManagedSummon(@Nullable Entity target) {
        return SummonLifecycleService.isManagedSummon(target) && resolveReleaseOwner(target) != null;
    }

    /**
     * Returns true only when the release was run; an unmanaged target or one with no resolvable
     * owner is left unchanged and gives false.
     */
    public static boolean returnManagedSummon(@Nullable Entity target) {
        if (!SummonLifecycleService.isManagedSummon(target)) {
            return false;
        }

        Entity owner = resolveReleaseOwner(target);
        if (owner == null) {
            return false;
        }

        SummonLifecycleService.releaseViaCrouchRightClick(target, owner);
        return true;
    }

    @Nullable
    private static Entity resolveReleaseOwner(@Nullable Entity target) {
        // A null target gives a null owner, which makes both public checks return false.
        return target == null ? null : JjaJujutsucraftRuntimeApi.jjaResolveDirectOwner(target.m_9236_(), target);
    }
}
