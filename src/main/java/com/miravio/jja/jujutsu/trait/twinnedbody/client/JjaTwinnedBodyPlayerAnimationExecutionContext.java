/*
 * Routes per-part animation transforms and bends for a player model through a per-thread stack of
 * setup contexts, so that a left or right part can read its opposite's animation and have the
 * values mirrored. Callers bracket a model's setup with jja$enterSetupAnimContext and
 * jja$exitSetupAnimContext. In between, a prepare call returns a request naming the part to read
 * and whether to mirror, and the matching finish call mirrors the value that was read. Each
 * context decides mirroring from PhysicalAttackAnimationMirrorClientState and the model's carrier
 * flag, and it also reports which parts to isolate from the animator.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

import com.miravio.jja.combat.animation.client.PhysicalAttackAnimationMirrorClientState;

import java.util.Locale;

import javax.annotation.Nonnull;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public final class JjaTwinnedBodyPlayerAnimationExecutionContext {
    /**
     * Top of a per-thread stack: each context links through previousContext to the one it
     * replaced, so nested enter calls restore the outer context on exit.
     */
    private static final ThreadLocal<SetupAnimContext> CURRENT_CONTEXT = new ThreadLocal<>();

    private JjaTwinnedBodyPlayerAnimationExecutionContext() {
    }

    /**
     * Each call must be matched by one jja$exitSetupAnimContext on the same thread, or later
     * lookups on that thread keep seeing this context.
     */
    public static void jja$enterSetupAnimContext(LivingEntity livingEntity, @Nonnull PlayerModel<?> playerModel) {
        CURRENT_CONTEXT.set(new SetupAnimContext(livingEntity, playerModel, CURRENT_CONTEXT.get()));
    }

    /**
     * With no context this does nothing; popping the last context removes the thread-local value
     * instead of storing null.
     */
    public static void jja$exitSetupAnimContext() {
        SetupAnimContext current = CURRENT_CONTEXT.get();
        if (current == null) {
            return;
        }
        SetupAnimContext previous = current.previousContext();
        if (previous == null) {
            CURRENT_CONTEXT.remove();
        } else {
            CURRENT_CONTEXT.set(previous);
        }
    }

    public static boolean jja$shouldIsolatePlayerAnimatorUpdateTarget(String partName) {
        SetupAnimContext context = CURRENT_CONTEXT.get();
        return context != null && context.jja$shouldIsolatePlayerAnimatorUpdateTarget(partName);
    }

    /**
     * Outside any context the request keeps the given part name and default value, with
     * mirrorResult false.
     */
    public static TransformRequest jja$preparePlayerAnimatorTransform(String partName, TransformKind transformType, Vector3 defaultValue) {
        SetupAnimContext context = CURRENT_CONTEXT.get();
        return context == null
                ? jja$preparePlayerAnimatorTransform(false, partName, transformType, defaultValue)
                : context.jja$preparePlayerAnimatorTransform(partName, transformType, defaultValue);
    }

    /**
     * mirrorTransformValue only flips signs, so a value read from the opposite part gets back the
     * requesting side's signs; for example, rotation (0.1, 0.2, 0.3) becomes (0.1, -0.2, -0.3).
     */
    public static Vector3 jja$finishPlayerAnimatorTransform(TransformRequest request, Vector3 value) {
        return request.mirrorResult() ? mirrorTransformValue(request.transformType(), value) : value;
    }

    public static BendRequest jja$preparePlayerAnimatorBend(String partName) {
        SetupAnimContext context = CURRENT_CONTEXT.get();
        return context == null
                ? jja$preparePlayerAnimatorBend(false, partName)
                : context.jja$preparePlayerAnimatorBend(partName);
    }

    /**
     * A mirrored bend keeps its amount and negates its axis, so (0.5, 1.0) becomes (-0.5, 1.0).
     */
    public static Bend jja$finishPlayerAnimatorBend(BendRequest request, Bend value) {
        return request.mirrorResult() ? new Bend(-value.axis(), value.amount()) : value;
    }

    /**
     * One frame of the context stack: the entity and model being set up, and the context that was
     * current before this one.
     */
    private record SetupAnimContext(
            LivingEntity livingEntity,
            PlayerModel<?> playerModel,
            SetupAnimContext previousContext
    ) {
        /**
         * Order matters: a part on the mirror source side is isolated whenever mirroring applies,
         * even if the twinned body is inactive. Otherwise only leftArm or rightArm, in any case or
         * underscore style, is isolated, and only for an active player whose model is not a
         * carrier and whose main arms are suppressed. For example, under RIGHT_TO_LEFT,
         * "right_arm" gives true.
         */
        private boolean jja$shouldIsolatePlayerAnimatorUpdateTarget(String partName) {
            if (partName == null) {
                return false;
            } else if (livingEntity instanceof AbstractClientPlayer abstractClientPlayer) {
                MirrorDirection mirrorDirection = jja$resolveMirrorDirection();
                if (mirrorDirection != null && resolvePartSide(partName).isMirrorSource(mirrorDirection)) {
                    return true;
                } else if (!TwinnedBodyClientState.isActive(abstractClientPlayer)) {
                    return false;
                } else if (playerModel instanceof TwinnedBodyCarrierModelContract carrierContract && carrierContract.jja$isTwinnedBodyCarrier()) {
                    return false;
                } else {
                    return TwinnedBodyTechniqueAnimationState.shouldSuppressMainArms(abstractClientPlayer) && jja$isPlayerArmPart(partName);
                }
            } else {
                return false;
            }
        }

        private TransformRequest jja$preparePlayerAnimatorTransform(String partName, TransformKind transformType, Vector3 defaultValue) {
            MirrorDirection mirrorDirection = jja$resolveMirrorDirection();
            return JjaTwinnedBodyPlayerAnimationExecutionContext.jja$preparePlayerAnimatorTransform(mirrorDirection != null, partName, transformType, defaultValue);
        }

        private BendRequest jja$preparePlayerAnimatorBend(String partName) {
            MirrorDirection mirrorDirection = jja$resolveMirrorDirection();
            return JjaTwinnedBodyPlayerAnimationExecutionContext.jja$preparePlayerAnimatorBend(mirrorDirection != null, partName);
        }

        /**
         * Null means no mirroring. It is returned for any entity that is not an
         * AbstractClientPlayer, for a model flagged as a twinned-body carrier, or when
         * shouldMirror is false; otherwise shouldMirrorToLeft picks RIGHT_TO_LEFT.
         */
        private MirrorDirection jja$resolveMirrorDirection() {
            if (!(livingEntity instanceof AbstractClientPlayer abstractClientPlayer)) {
                return null;
            } else if (playerModel instanceof TwinnedBodyCarrierModelContract carrierContract && carrierContract.jja$isTwinnedBodyCarrier()) {
                return null;
            } else if (!PhysicalAttackAnimationMirrorClientState.shouldMirror(abstractClientPlayer)) {
                return null;
            } else {
                return PhysicalAttackAnimationMirrorClientState.shouldMirrorToLeft(abstractClientPlayer)
                        ? MirrorDirection.RIGHT_TO_LEFT
                        : MirrorDirection.LEFT_TO_RIGHT;
            }
        }

        private static boolean jja$isPlayerArmPart(String partName) {
            String normalizedPartName = normalizePartName(partName);
            return "leftarm".equals(normalizedPartName) || "rightarm".equals(normalizedPartName);
        }

        /**
         * Lower-cases with Locale.ROOT and drops underscores, so "left_arm", "leftArm" and
         * "LEFT_ARM" all become "leftarm".
         */
        private static String normalizePartName(String partName) {
            return partName == null ? "" : partName.toLowerCase(Locale.ROOT).replace("_", "");
        }

        /**
         * Unknown names and null resolve to OTHER, which is never mirrored.
         */
        private static PartSide resolvePartSide(String partName) {
            return switch (normalizePartName(partName)) {
                case "leftarm", "leftleg", "leftitem" -> PartSide.LEFT;
                case "rightarm", "rightleg", "rightitem" -> PartSide.RIGHT;
                case "body", "torso", "head" -> PartSide.CENTER;
                default -> PartSide.OTHER;
            };
        }

        private enum PartSide {
            LEFT,
            RIGHT,
            CENTER,
            OTHER;

            private boolean isPaired() {
                return this == LEFT || this == RIGHT;
            }

            /**
             * CENTER parts keep their own name but still get mirrored values; only LEFT and RIGHT
             * parts are swapped with their opposite.
             */
            private boolean shouldMirror() {
                return this == CENTER || this.isPaired();
            }

            /**
             * The source side is the side being copied from: RIGHT parts for RIGHT_TO_LEFT and
             * LEFT parts for LEFT_TO_RIGHT.
             */
            private boolean isMirrorSource(MirrorDirection mirrorDirection) {
                return mirrorDirection == MirrorDirection.RIGHT_TO_LEFT && this == RIGHT
                        || mirrorDirection == MirrorDirection.LEFT_TO_RIGHT && this == LEFT;
            }
        }

        private enum MirrorDirection {
            RIGHT_TO_LEFT,
            LEFT_TO_RIGHT
        }
    }

    /**
     * Example: mirror true, "leftArm", ROTATION and default (0.1, 0.2, 0.3) give a request for
     * "rightArm" with default (0.1, -0.2, -0.3) and mirrorResult true. "head" keeps its name but
     * gets the same flipped default. OTHER parts, or mirror false, pass through unchanged.
     */
    static TransformRequest jja$preparePlayerAnimatorTransform(
            boolean mirror,
            String partName,
            TransformKind transformType,
            Vector3 defaultValue
    ) {
        SetupAnimContext.PartSide partSide = SetupAnimContext.resolvePartSide(partName);
        if (!mirror || !partSide.shouldMirror()) {
            return new TransformRequest(partName, transformType, defaultValue, false);
        }
        String sourcePartName = partSide.isPaired() ? oppositePartName(partName) : partName;
        return new TransformRequest(sourcePartName, transformType, mirrorTransformValue(transformType, defaultValue), true);
    }

    static BendRequest jja$preparePlayerAnimatorBend(boolean mirror, String partName) {
        SetupAnimContext.PartSide partSide = SetupAnimContext.resolvePartSide(partName);
        if (!mirror || !partSide.shouldMirror()) {
            return new BendRequest(partName, false);
        }
        return new BendRequest(partSide.isPaired() ? oppositePartName(partName) : partName, true);
    }

    /**
     * Null or underscored originals get the snake_case name, and all others get camelCase; the
     * original's letter case is not kept, so "LEFTARM" maps to "rightArm".
     */
    private static String matchPartStyle(String originalPartName, String snakeCaseReplacement) {
        if (originalPartName == null || originalPartName.contains("_")) {
            return snakeCaseReplacement;
        }
        return switch (snakeCaseReplacement) {
            case "left_arm" -> "leftArm";
            case "right_arm" -> "rightArm";
            case "left_leg" -> "leftLeg";
            case "right_leg" -> "rightLeg";
            case "left_item" -> "leftItem";
            case "right_item" -> "rightItem";
            default -> snakeCaseReplacement;
        };
    }

    /**
     * Callers reach this only for LEFT or RIGHT parts, whose normalized names all have a case
     * here; the default returns the name unchanged.
     */
    private static String oppositePartName(String partName) {
        return switch (SetupAnimContext.normalizePartName(partName)) {
            case "leftitem" -> matchPartStyle(partName, "right_item");
            case "rightitem" -> matchPartStyle(partName, "left_item");
            case "leftarm" -> matchPartStyle(partName, "right_arm");
            case "rightarm" -> matchPartStyle(partName, "left_arm");
            case "leftleg" -> matchPartStyle(partName, "right_leg");
            case "rightleg" -> matchPartStyle(partName, "left_leg");
            default -> partName;
        };
    }

    /**
     * POSITION negates x and ROTATION negates y and z; any other kind returns the value as is, and
     * a null value stays null.
     */
    private static Vector3 mirrorTransformValue(TransformKind transformType, Vector3 value) {
        if (value == null) {
            return null;
        }
        float x = value.x();
        float y = value.y();
        float z = value.z();
        if (transformType == TransformKind.POSITION) {
            return new Vector3(-x, y, z);
        }
        if (transformType == TransformKind.ROTATION) {
            return new Vector3(x, -y, -z);
        }
        return value;
    }

    public enum TransformKind {
        POSITION,
        ROTATION,
        BEND
    }

    public record Vector3(float x, float y, float z) {
    }

    /**
     * partName may be the opposite of the part asked for, and defaultValue is already mirrored
     * when mirrorResult is true.
     */
    public record TransformRequest(String partName, TransformKind transformType, Vector3 defaultValue, boolean mirrorResult) {
    }

    public record BendRequest(String partName, boolean mirrorResult) {
    }

    public record Bend(float axis, float amount) {
    }
}
