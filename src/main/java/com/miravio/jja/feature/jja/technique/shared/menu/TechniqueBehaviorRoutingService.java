package com.miravio.jja.feature.jja.technique.shared.menu;

import com.miravio.jja.compat.jujutsucraft.JjaJujutsucraftRuntimeApi;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Picks which technique behavior applies to an entity and passes crouch checks to
 * TechniqueManagementService along with that behavior.
 */
public final class TechniqueBehaviorRoutingService {
    private TechniqueBehaviorRoutingService() {
    }

    public static boolean resolveLegacyCrouchCheck(
            @Nullable Entity sourceEntity,
            TechniqueBehaviorId effectId,
            boolean originalCheck
    ) {
        return TechniqueManagementService.resolveEffectiveCrouch(sourceEntity, effectId, originalCheck);
    }

    /**
     * When no candidate list is given, the crouch value passes through unchanged instead of being
     * resolved.
     */
    public static boolean resolveLegacyCrouchCheck(
            @Nullable Entity sourceEntity,
            boolean originalCheck,
            TechniqueBehaviorId... candidates
    ) {
        TechniqueBehaviorId effectId = resolveCurrentBehavior(sourceEntity, candidates);
        if (effectId == null) {
            return originalCheck;
        }

        return TechniqueManagementService.resolveEffectiveCrouch(sourceEntity, effectId, originalCheck);
    }

    @Nullable
    public static TechniqueBehaviorId resolveCurrentBehavior(
            @Nullable Entity sourceEntity,
            TechniqueBehaviorId... candidates
    ) {
        if (candidates == null || candidates.length == 0) {
            return null;
        }

        // The entity's active curse technique id decides; e.g. with candidates
        // OKKOTSU_THIN_ICE_BREAKER and URO_THIN_ICE_BREAKER, id 38 selects the second and id 5 the
        // first.
        int currentCtId = JjaJujutsucraftRuntimeApi.jjaGetActiveCurseTechniqueId(sourceEntity);
        for (TechniqueBehaviorId candidate : candidates) {
            if (candidate != null && candidate.curseTechniqueId() == currentCtId) {
                return candidate;
            }
        }

        // When no candidate matched, the first one is returned as the fallback, even if it is
        // null.
        return candidates[0];
    }
}
