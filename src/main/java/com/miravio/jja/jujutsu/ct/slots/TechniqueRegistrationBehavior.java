package com.miravio.jja.jujutsu.ct.slots;

import com.miravio.jja.jujutsu.ct.management.TechniqueBranchAssignmentService;

import net.minecraft.world.entity.Entity;

final class TechniqueRegistrationBehavior {
    private TechniqueRegistrationBehavior() {
    }

    /**
     * Resolves the effective branch input for a behavior, using the entity's sneaking state as the raw input.
     */
    static boolean resolveEffectiveBranchInput(Entity source, int ctId, String behaviorKey) {
        // A null source passes a raw input of false. The service decides the effective value.
        return TechniqueBranchAssignmentService.resolveEffectiveBranchInput(
                source,
                ctId,
                behaviorKey,
                source != null && source.m_6144_()
        );
    }
}
