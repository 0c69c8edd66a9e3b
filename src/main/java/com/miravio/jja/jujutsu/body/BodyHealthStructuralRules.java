/*
 * Applies a torso-loss rule: when the head still has health, the torso is at zero, and the
 * entity's profile marks torso loss as survivable, every active non-head part is set to zero
 * health.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;

/**
 * Structural body-health rules kept separate from ordinary state mutations.
 */
final class BodyHealthStructuralRules {
    private BodyHealthStructuralRules() {}

    static void normalizeSurvivableTorsoLoss(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        if (entity == null || state == null || !state.isInitialized() || state.isPartZero(BodyPart.HEAD) || !state.isPartZero(BodyPart.TORSO)) {
            return;
        }
        if (BodyHealthEntityProfile.isCoreLossSurvivable(entity, BodyPart.TORSO)) {
            BodyHealthStateMutations.depleteNonHeadParts(state);
        }
    }
}
