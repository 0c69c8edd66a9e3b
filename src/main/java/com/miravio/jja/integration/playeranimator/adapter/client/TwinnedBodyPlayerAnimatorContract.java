/*
 * Mirrors the adapter's request, vector, bend and kind types as plain records and an enum, and
 * converts them to and from the matching types of JjaTwinnedBodyPlayerAnimationExecutionContext,
 * whose static jja$ methods make every decision. Each public method converts its arguments field
 * by field, calls the one context method of the same purpose, and converts the answer back, so
 * neither the adapter nor the context handles the other's types. The class is package-private and
 * holds no state; a finish call rebuilds the context's request from the record that a prepare call
 * returned.
 */
package com.miravio.jja.integration.playeranimator.adapter.client;

import com.miravio.jja.jujutsu.trait.twinnedbody.client.JjaTwinnedBodyPlayerAnimationExecutionContext;

/**
 * Bridge between the Player Animator adapter types and JJA's Twinned Body
 * execution context.
 */
final class TwinnedBodyPlayerAnimatorContract {
    private TwinnedBodyPlayerAnimatorContract() {
    }

    /**
     * Whether the Player Animator update for the named part should be
     * isolated from the real model part.
     */
    public static boolean shouldIsolateUpdateTarget(String partName) {
        return JjaTwinnedBodyPlayerAnimationExecutionContext
                .jja$shouldIsolatePlayerAnimatorUpdateTarget(partName);
    }

    /** Prepares a transform request through the execution context. */
    public static TransformRequest prepareTransform(
            String partName, TransformKind transformKind,
            Vector3 defaultValue) {
        final JjaTwinnedBodyPlayerAnimationExecutionContext.TransformRequest request;
        request = JjaTwinnedBodyPlayerAnimationExecutionContext
                .jja$preparePlayerAnimatorTransform(
                        partName, toContextKind(transformKind),
                        toContextVector(defaultValue));
        // The context's record names the kind field transformType; it is mapped back to
        // TransformKind here, and a null default value stays null.
        return new TransformRequest(
                request.partName(),
                fromContextKind(request.transformType()),
                fromContextVector(request.defaultValue()),
                request.mirrorResult());
    }

    /** Finishes a transform with the value Player Animator resolved. */
    public static Vector3 finishTransform(TransformRequest request,
                                          Vector3 playerAnimatorValue) {
        // A fresh context request is built from the record's four fields rather than reusing the
        // one prepare received, so whatever the caller keeps in the record is what the context
        // sees.
        final JjaTwinnedBodyPlayerAnimationExecutionContext.Vector3 value;
        value = JjaTwinnedBodyPlayerAnimationExecutionContext
                .jja$finishPlayerAnimatorTransform(
                        new JjaTwinnedBodyPlayerAnimationExecutionContext
                                .TransformRequest(
                                request.partName(),
                                toContextKind(request.transformKind()),
                                toContextVector(request.defaultValue()),
                                request.mirrorResult()),
                        toContextVector(playerAnimatorValue));
        return fromContextVector(value);
    }

    /** Prepares a bend request through the execution context. */
    public static BendRequest prepareBend(String partName) {
        final var request =
                JjaTwinnedBodyPlayerAnimationExecutionContext
                        .jja$preparePlayerAnimatorBend(partName);
        // Only the part name and mirror flag cross back, since a bend request carries no kind or
        // default value.
        return new BendRequest(
                request.partName(), request.mirrorResult());
    }

    /** Finishes a bend with the value Player Animator resolved. */
    public static Bend finishBend(
            BendRequest request, Bend playerAnimatorValue) {
        // Axis and amount are copied as floats into the context's Bend, and its result is copied
        // back into a new Bend of this class.
        final var value = JjaTwinnedBodyPlayerAnimationExecutionContext
                .jja$finishPlayerAnimatorBend(
                        new JjaTwinnedBodyPlayerAnimationExecutionContext
                                .BendRequest(
                                request.partName(),
                                request.mirrorResult()),
                        new JjaTwinnedBodyPlayerAnimationExecutionContext
                                .Bend(
                                playerAnimatorValue.axis(),
                                playerAnimatorValue.amount()));
        return new Bend(value.axis(), value.amount());
    }

    /** Kind of transform being applied. */
    public enum TransformKind {
        POSITION,
        ROTATION,
        BEND
    }

    /** Immutable three-component vector. */
    public record Vector3(float x, float y, float z) {
    }

    /** Transform input translated from Player Animator. */
    public record TransformRequest(String partName,
                                   TransformKind transformKind,
                                   Vector3 defaultValue,
                                   boolean mirrorResult) {
    }

    /** Bend input translated from Player Animator. */
    public record BendRequest(String partName, boolean mirrorResult) {
    }

    /** Bend axis and amount. */
    public record Bend(float axis, float amount) {
    }

    /**
     * Maps constants by name in both directions; a null kind throws NullPointerException from the
     * switch here and in fromContextKind.
     */
    private static JjaTwinnedBodyPlayerAnimationExecutionContext
            .TransformKind toContextKind(TransformKind transformKind) {
        return switch (transformKind) {
            case POSITION -> JjaTwinnedBodyPlayerAnimationExecutionContext
                    .TransformKind.POSITION;
            case ROTATION -> JjaTwinnedBodyPlayerAnimationExecutionContext
                    .TransformKind.ROTATION;
            case BEND -> JjaTwinnedBodyPlayerAnimationExecutionContext
                    .TransformKind.BEND;
        };
    }

    private static TransformKind fromContextKind(
            JjaTwinnedBodyPlayerAnimationExecutionContext
                    .TransformKind transformKind) {
        return switch (transformKind) {
            case POSITION -> TransformKind.POSITION;
            case ROTATION -> TransformKind.ROTATION;
            case BEND -> TransformKind.BEND;
        };
    }

    /**
     * Null vectors map to null in both directions, which lets an absent default or resolved value
     * pass through prepare and finish.
     */
    private static JjaTwinnedBodyPlayerAnimationExecutionContext.Vector3
            toContextVector(Vector3 value) {
        return value == null ? null
                : new JjaTwinnedBodyPlayerAnimationExecutionContext.Vector3(
                value.x(), value.y(), value.z());
    }

    private static Vector3 fromContextVector(
            JjaTwinnedBodyPlayerAnimationExecutionContext.Vector3 value) {
        return value == null ? null
                : new Vector3(value.x(), value.y(), value.z());
    }
}
