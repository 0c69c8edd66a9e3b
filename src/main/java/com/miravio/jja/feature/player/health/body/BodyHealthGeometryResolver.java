/*
 * Works out the collision height, the vertical collision offset and the eye height for an entity
 * whose body parts are lost. The entity and its body state are first mapped to a Mode (head-only
 * first, then both legs missing, else default). The mode and the original height then produce a
 * BodyHealthGeometryState. Any non-finite or non-positive input falls back to the unchanged
 * geometry.
 */
package com.miravio.jja.feature.player.health.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthGeometryResolver {
    static final float BOTH_LEGS_MISSING_HEIGHT_RATIO = 0.625f;
    static final float HEAD_ONLY_MIN_HEIGHT = 0.5f;
    static final float HEAD_ONLY_MAX_HEIGHT = 1.0f;
    static final float HEAD_ONLY_HEIGHT_RATIO = 0.25f;
    private static final float EYE_HEIGHT_RATIO = 0.85f;

    private BodyHealthGeometryResolver() {
    }

    static boolean hasBothLegsMissing(@javax.annotation.Nullable Player player, @javax.annotation.Nullable PlayerBodyHealthState state) {
        return hasBothLegsMissing((LivingEntity) player, state);
    }

    /**
     * The leg-loss shape is excluded when the state is fatal or already head-only, so the two
     * shrunken modes never overlap.
     */
    static boolean hasBothLegsMissing(@javax.annotation.Nullable LivingEntity entity, @javax.annotation.Nullable PlayerBodyHealthState state) {
        return entity != null
                && state != null
                && state.isInitialized()
                && !BodyHealthMutationService.hasFatalBodyDepletion(entity, state)
                && !isHeadOnly(entity, state)
                && state.hasBothLegsBroken();
    }

    static boolean isHeadOnly(@javax.annotation.Nullable LivingEntity entity, @javax.annotation.Nullable PlayerBodyHealthState state) {
        if (entity == null || state == null || !state.isInitialized()) {
            return false;
        }
        // The head must be active and above zero, and the entity's profile must allow core-loss
        // survival. Either the state's own head-only flag or a zeroed torso is then enough.
        return shouldUseHeadOnlySize(
                BodyHealthEntityProfile.isCoreLossSurvivable(entity),
                state.isPartActive(BodyPart.HEAD) && !state.isPartZero(BodyPart.HEAD),
                state.isHeadOnly(),
                state.isPartZero(BodyPart.TORSO));
    }

    static BodyHealthGeometryState resolve(
            @javax.annotation.Nullable LivingEntity entity,
            @javax.annotation.Nullable PlayerBodyHealthState state,
            float originalHeight,
            float originalEyeHeight) {
        return resolve(resolveMode(entity, state), originalHeight, originalEyeHeight);
    }

    static BodyHealthGeometryState resolve(
            BodyHealthGeometryState.Mode mode,
            float originalHeight,
            float originalEyeHeight) {
        if (mode == null
                || mode == BodyHealthGeometryState.Mode.DEFAULT
                || !Float.isFinite(originalHeight)
                || originalHeight <= 0.0f) {
            return BodyHealthGeometryState.unchanged(originalHeight, originalEyeHeight);
        }

        // The min keeps the new height from exceeding the original. For example, a 0.4 original in
        // head-only mode would otherwise clamp up to 0.5, but it stays 0.4.
        float adjustedHeight = Math.min(originalHeight, resolveAdjustedHeight(mode, originalHeight));
        if (!Float.isFinite(adjustedHeight) || adjustedHeight <= 0.0f) {
            return BodyHealthGeometryState.unchanged(originalHeight, originalEyeHeight);
        }

        // Worked example for a 1.8 original height. BOTH_LEGS_MISSING gives height 1.125, offset
        // 0.675 and eye 0.675 + 1.125 × 0.85 = 1.63125. HEAD_ONLY gives 0.45, clamped to 0.5, with
        // offset 0 and eye 0.425.
        double collisionYOffset = resolveCollisionYOffset(mode, originalHeight, adjustedHeight);
        float eyeHeight = resolveAdjustedEyeHeight(originalEyeHeight, adjustedHeight, collisionYOffset);
        return new BodyHealthGeometryState(mode, adjustedHeight, collisionYOffset, eyeHeight);
    }

    static BodyHealthGeometryState.Mode resolveMode(
            @javax.annotation.Nullable LivingEntity entity,
            @javax.annotation.Nullable PlayerBodyHealthState state) {
        if (isHeadOnly(entity, state)) {
            return BodyHealthGeometryState.Mode.HEAD_ONLY;
        }
        if (hasBothLegsMissing(entity, state)) {
            return BodyHealthGeometryState.Mode.BOTH_LEGS_MISSING;
        }
        return BodyHealthGeometryState.Mode.DEFAULT;
    }

    static float resolveBothLegsMissingHeight(float originalHeight) {
        return Math.max(0.0f, originalHeight * BOTH_LEGS_MISSING_HEIGHT_RATIO);
    }

    static float resolveHeadOnlyHeight(float originalHeight) {
        // Quarter of the original height, clamped into [0.5, 1.0]; a 6.0 original gives 1.0.
        return Math.max(HEAD_ONLY_MIN_HEIGHT, Math.min(HEAD_ONLY_MAX_HEIGHT, originalHeight * HEAD_ONLY_HEIGHT_RATIO));
    }

    static double resolveCollisionYOffset(double originalHeight, double adjustedHeight) {
        if (!Double.isFinite(originalHeight) || !Double.isFinite(adjustedHeight)) {
            return 0.0d;
        }
        // The offset is how far the shrunken box sits above the original feet; it is floored at 0,
        // so a taller adjusted height never yields a negative offset.
        return Math.max(0.0d, originalHeight - adjustedHeight);
    }

    static double resolveCollisionYOffset(BodyHealthGeometryState.Mode mode, double originalHeight, double adjustedHeight) {
        // Only modes that track the offset get one; head-only boxes stay on the ground with offset
        // 0.
        if (mode == null || !mode.tracksCollisionYOffset()) {
            return 0.0d;
        }
        return resolveCollisionYOffset(originalHeight, adjustedHeight);
    }

    static float resolveAdjustedEyeHeight(float originalEyeHeight, float adjustedHeight, double collisionYOffset) {
        if (!Float.isFinite(originalEyeHeight)
                || !Float.isFinite(adjustedHeight)
                || !Double.isFinite(collisionYOffset)
                || adjustedHeight <= 0.0f
                || collisionYOffset < 0.0d) {
            return originalEyeHeight;
        }
        // The eye is placed at 85% of the adjusted box, measured up from the collision offset. If
        // any input is invalid or the result overflows, the original eye height is kept.
        double eyeHeight = collisionYOffset + (adjustedHeight * (double) EYE_HEIGHT_RATIO);
        return Double.isFinite(eyeHeight) ? (float) eyeHeight : originalEyeHeight;
    }

    static boolean shouldUseHeadOnlySize(
            boolean personaCanUseCoreLossMode,
            boolean headExists,
            boolean stateOnlyHeadRemains,
            boolean torsoIsZero) {
        return personaCanUseCoreLossMode && headExists && (stateOnlyHeadRemains || torsoIsZero);
    }

    private static float resolveAdjustedHeight(BodyHealthGeometryState.Mode mode, float originalHeight) {
        return switch (mode) {
            case HEAD_ONLY -> resolveHeadOnlyHeight(originalHeight);
            case BOTH_LEGS_MISSING -> resolveBothLegsMissingHeight(originalHeight);
            case DEFAULT -> originalHeight;
        };
    }
}
