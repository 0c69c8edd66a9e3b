/*
 * Translates Player Animator's TransformType, Vec3f and Pair values into the contract's own types
 * and back, so the Twinned Body execution context can isolate, adjust or mirror Player Animator's
 * per-part work without seeing its classes. Transforms and bends each run in two steps: a prepare
 * call turns the part name and inputs into a request record, and the matching finish call takes
 * that record back with the value Player Animator resolved and returns the final value. No state
 * is kept between calls, so the record is the only link between a prepare and its finish.
 */
package com.miravio.jja.integration.playeranimator.adapter.client;

import dev.kosmx.playerAnim.api.TransformType;
import dev.kosmx.playerAnim.core.util.Pair;
import dev.kosmx.playerAnim.core.util.Vec3f;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/** PlayerAnimator-aware translation for Twinned Body transforms and bends. */
@OnlyIn(Dist.CLIENT)
public final class AnimationApplierAdapter {
    private AnimationApplierAdapter() {
    }

    /**
     * Returns a detached, empty model part when the update for the named part
     * should be isolated, otherwise the real part.
     */
    public static ModelPart jja$resolvePlayerAnimatorUpdateTarget(String partName,
                                                                  ModelPart realPart) {
        return jja$resolvePlayerAnimatorUpdateTarget(
                realPart, TwinnedBodyPlayerAnimatorContract.shouldIsolateUpdateTarget(partName));
    }

    /**
     * A new part with no cubes and no children is built on every isolating call, so what Player
     * Animator writes to it never reaches realPart and nothing carries over between calls.
     */
    static ModelPart jja$resolvePlayerAnimatorUpdateTarget(ModelPart realPart,
                                                           boolean isolate) {
        return isolate
                ? new ModelPart(List.of(), Map.of())
                : realPart;
    }
    /**
     * The returned record may differ from the inputs, since the part name, type and default come
     * back from the context; a null defaultValue stays null through both conversions.
     */
    public static TransformRequest jja$preparePlayerAnimatorTransform(
            String partName, TransformType transformType, Vec3f defaultValue) {
        final TwinnedBodyPlayerAnimatorContract.TransformRequest request;
        request = TwinnedBodyPlayerAnimatorContract.prepareTransform(
                partName, toTransformKind(transformType), toVector(defaultValue));
        return new TransformRequest(request.partName(), toTransformType(request.transformKind()),
                toPlayerAnimatorVector(request.defaultValue()), request.mirrorResult());
    }

    /**
     * Pass the record from the matching prepare call, because its part name and mirror flag are
     * what the context sees here; a null resolved value is forwarded as null.
     */
    public static Vec3f jja$finishPlayerAnimatorTransform(TransformRequest request,
                                                          Vec3f playerAnimatorValue) {
        final TwinnedBodyPlayerAnimatorContract.Vector3 value;
        value = TwinnedBodyPlayerAnimatorContract.finishTransform(new TwinnedBodyPlayerAnimatorContract.TransformRequest(
                request.partName(), toTransformKind(request.transformType()),
                toVector(request.defaultValue()), request.mirrorResult()), toVector(playerAnimatorValue));
        return toPlayerAnimatorVector(value);
    }

    public static BendRequest jja$preparePlayerAnimatorBend(String partName) {
        final var request = TwinnedBodyPlayerAnimatorContract.prepareBend(partName);
        return new BendRequest(request.partName(), request.mirrorResult());
    }

    /**
     * The pair's left value is read as the bend axis and the right as the amount, and both are
     * unboxed to float, so a null element throws NullPointerException.
     */
    public static Pair<Float, Float> jja$finishPlayerAnimatorBend(
            BendRequest request, Pair<Float, Float> playerAnimatorValue) {
        final var result = TwinnedBodyPlayerAnimatorContract.finishBend(new TwinnedBodyPlayerAnimatorContract.BendRequest(
                request.partName(), request.mirrorResult()), new TwinnedBodyPlayerAnimatorContract.Bend(
                playerAnimatorValue.getLeft(), playerAnimatorValue.getRight()));
        return new Pair<>(result.axis(), result.amount());
    }

    /**
     * Maps constants one-to-one by name; a null type throws NullPointerException from the switch.
     */
    private static TwinnedBodyPlayerAnimatorContract.TransformKind toTransformKind(TransformType type) {
        return switch (type) {
            case POSITION -> TwinnedBodyPlayerAnimatorContract.TransformKind.POSITION;
            case ROTATION -> TwinnedBodyPlayerAnimatorContract.TransformKind.ROTATION;
            case BEND -> TwinnedBodyPlayerAnimatorContract.TransformKind.BEND;
        };
    }

    private static TransformType toTransformType(
            TwinnedBodyPlayerAnimatorContract.TransformKind type) {
        return switch (type) {
            case POSITION -> TransformType.POSITION;
            case ROTATION -> TransformType.ROTATION;
            case BEND -> TransformType.BEND;
        };
    }

    private static TwinnedBodyPlayerAnimatorContract.Vector3 toVector(Vec3f value) {
        return value == null ? null : new TwinnedBodyPlayerAnimatorContract.Vector3(
                value.getX(), value.getY(), value.getZ());
    }

    private static Vec3f toPlayerAnimatorVector(
            TwinnedBodyPlayerAnimatorContract.Vector3 value) {
        return value == null ? null : new Vec3f(value.x(), value.y(), value.z());
    }
    public record TransformRequest(String partName, TransformType transformType,
                                   Vec3f defaultValue, boolean mirrorResult) {
    }

    public record BendRequest(String partName, boolean mirrorResult) {
    }
}
