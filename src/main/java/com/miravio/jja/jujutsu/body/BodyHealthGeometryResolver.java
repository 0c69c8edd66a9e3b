/*
 * Turns limb and core loss into smaller entity dimensions. resolveMode checks HEAD_ONLY first,
 * then BOTH_LEGS_MISSING, and otherwise returns DEFAULT. resolve turns that mode plus the vanilla
 * height and eye height into a BodyHealthGeometryState with a reduced height, a collision offset
 * for the legless case and a recomputed eye height. Each step falls back to the unchanged size
 * when given non-finite or non-positive input.
 */
package com.miravio.jja.jujutsu.body;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

final class BodyHealthGeometryResolver {
    /**
     * Height fractions and clamp bounds: a height of 1.8 becomes 1.125 without legs, and 1.8 *
     * 0.25 = 0.45 is raised to the 0.5 head-only minimum.
     */
    static final float BOTH_LEGS_MISSING_HEIGHT_RATIO = 0.625F;
    static final float HEAD_ONLY_MIN_HEIGHT = 0.5F;
    static final float HEAD_ONLY_MAX_HEIGHT = 1.0F;
    static final float HEAD_ONLY_HEIGHT_RATIO = 0.25F;
    /**
     * Fraction of the adjusted height at which the eye sits above the collision offset.
     */
    private static final float EYE_HEIGHT_RATIO = 0.85F;

    private BodyHealthGeometryResolver() {
    }

    static boolean hasBothLegsMissing(
            @Nullable Player player,
            @Nullable PlayerBodyHealthState state
    ) {
        // The cast selects the LivingEntity overload; without it the call would resolve to this
        // same method and recurse endlessly.
        return hasBothLegsMissing((LivingEntity) player, state);
    }

    static boolean hasBothLegsMissing(
            @Nullable LivingEntity entity,
            @Nullable PlayerBodyHealthState state
    ) {
        // Fatal and head-only states are excluded, so a body with both legs gone and only the head
        // left is sized as head-only.
        return entity != null
                && state != null
                && state.isInitialized()
                && !BodyHealthMutationService.hasFatalBodyDepletion(entity, state)
                && !isHeadOnly(entity, state)
                && state.hasBothLegsBroken();
    }

    /**
     * Head-only sizing requires a survivable core loss, a head that is active and above zero, and
     * either the state's head-only flag or a zero torso.
     */
    static boolean isHeadOnly(@Nullable LivingEntity entity, @Nullable PlayerBodyHealthState state) {
        return entity != null
                && state != null
                && state.isInitialized()
                && shouldUseHeadOnlySize(
                        BodyHealthEntityProfile.isCoreLossSurvivable(entity),
                        state.isPartActive(BodyPart.HEAD) && !state.isPartZero(BodyPart.HEAD),
                        state.isHeadOnly(),
                        state.isPartZero(BodyPart.TORSO)
                );
    }

    static BodyHealthGeometryState resolve(
            @Nullable LivingEntity entity,
            @Nullable PlayerBodyHealthState state,
            float originalHeight,
            float originalEyeHeight
    ) {
        return resolve(resolveMode(entity, state), originalHeight, originalEyeHeight);
    }

    static BodyHealthGeometryState resolve(
            BodyHealthGeometryState.Mode mode,
            float originalHeight,
            float originalEyeHeight
    ) {
        if (mode == null || mode == BodyHealthGeometryState.Mode.DEFAULT || !Float.isFinite(originalHeight) || originalHeight <= 0.0F) {
            return BodyHealthGeometryState.unchanged(originalHeight, originalEyeHeight);
        }

        // Math.min keeps the result no taller than the original, and a zero or non-finite result
        // falls back to the unchanged size.
        float adjustedHeight = Math.min(originalHeight, resolveAdjustedHeight(mode, originalHeight));
        if (!Float.isFinite(adjustedHeight) || adjustedHeight <= 0.0F) {
            return BodyHealthGeometryState.unchanged(originalHeight, originalEyeHeight);
        }

        // Example: BOTH_LEGS_MISSING at height 1.8 gives adjusted height 1.125, offset 0.675 and
        // eye 0.675 + 1.125 * 0.85 = 1.63125; HEAD_ONLY keeps offset 0, so height 0.5 gives eye
        // 0.425.
        double collisionYOffset = resolveCollisionYOffset(mode, originalHeight, adjustedHeight);
        float eyeHeight = resolveAdjustedEyeHeight(originalEyeHeight, adjustedHeight, collisionYOffset);
        return new BodyHealthGeometryState(mode, adjustedHeight, collisionYOffset, eyeHeight);
    }

    static BodyHealthGeometryState.Mode resolveMode(
            @Nullable LivingEntity entity,
            @Nullable PlayerBodyHealthState state
    ) {
        if (isHeadOnly(entity, state)) {
            return BodyHealthGeometryState.Mode.HEAD_ONLY;
        }
        return hasBothLegsMissing(entity, state)
                ? BodyHealthGeometryState.Mode.BOTH_LEGS_MISSING
                : BodyHealthGeometryState.Mode.DEFAULT;
    }

    static float resolveBothLegsMissingHeight(float originalHeight) {
        return Math.max(0.0F, originalHeight * BOTH_LEGS_MISSING_HEIGHT_RATIO);
    }

    static float resolveHeadOnlyHeight(float originalHeight) {
        return Math.max(HEAD_ONLY_MIN_HEIGHT, Math.min(HEAD_ONLY_MAX_HEIGHT, originalHeight * HEAD_ONLY_HEIGHT_RATIO));
    }

    /**
     * The offset is the height removed from the bottom of the box; it is never negative, and it is
     * 0 when either value is not finite.
     */
    static double resolveCollisionYOffset(double originalHeight, double adjustedHeight) {
        if (!Double.isFinite(originalHeight) || !Double.isFinite(adjustedHeight)) {
            return 0.0D;
        }
        return Math.max(0.0D, originalHeight - adjustedHeight);
    }

    static double resolveCollisionYOffset(
            BodyHealthGeometryState.Mode mode,
            double originalHeight,
            double adjustedHeight
    ) {
        return mode != null && mode.tracksCollisionYOffset()
                ? resolveCollisionYOffset(originalHeight, adjustedHeight)
                : 0.0D;
    }

    /**
     * Returns the original eye height when any input is non-finite, the height is not positive or
     * the offset is negative.
     */
    static float resolveAdjustedEyeHeight(float originalEyeHeight, float adjustedHeight, double collisionYOffset) {
        if (!Float.isFinite(originalEyeHeight)
                || !Float.isFinite(adjustedHeight)
                || !Double.isFinite(collisionYOffset)
                || adjustedHeight <= 0.0F
                || collisionYOffset < 0.0D) {
            return originalEyeHeight;
        }
        double eyeHeight = collisionYOffset + (double) adjustedHeight * EYE_HEIGHT_RATIO;
        return Double.isFinite(eyeHeight) ? (float) eyeHeight : originalEyeHeight;
    }

    static boolean shouldUseHeadOnlySize(
            boolean coreLossSurvivable,
            boolean headPresent,
            boolean stateHeadOnly,
            boolean torsoMissing
    ) {
        return coreLossSurvivable && headPresent && (stateHeadOnly || torsoMissing);
    }

    private static float resolveAdjustedHeight(BodyHealthGeometryState.Mode mode, float originalHeight) {
        return switch (mode) {
            case HEAD_ONLY -> resolveHeadOnlyHeight(originalHeight);
            case BOTH_LEGS_MISSING -> resolveBothLegsMissingHeight(originalHeight);
            case DEFAULT -> originalHeight;
        };
    }
}
