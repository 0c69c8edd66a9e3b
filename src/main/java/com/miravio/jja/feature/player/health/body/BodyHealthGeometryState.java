/*
 * Immutable result of a geometry resolution: the mode, the adjusted height, how far the collision
 * box is raised, and the eye height measured from the original feet. A null mode is coerced to
 * DEFAULT, so mode() and tracksCollisionYOffset() never see null.
 */
package com.miravio.jja.feature.player.health.body;

record BodyHealthGeometryState(BodyHealthGeometryState.Mode mode, float height, double collisionYOffset, float eyeHeight) {
    BodyHealthGeometryState {
        mode = mode == null ? Mode.DEFAULT : mode;
    }

    static BodyHealthGeometryState unchanged(float height, float eyeHeight) {
        return new BodyHealthGeometryState(Mode.DEFAULT, height, 0.0d, eyeHeight);
    }

    boolean appliesAdjustedSize() {
        // A DEFAULT state from unchanged() never applies a size, even though it carries the
        // original height.
        return this.mode != Mode.DEFAULT && this.height > 0.0f;
    }

    boolean headOnly() {
        return this.mode == Mode.HEAD_ONLY;
    }

    boolean tracksCollisionYOffset() {
        return this.mode.tracksCollisionYOffset();
    }

    float groundedEyeHeight() {
        // Eye height relative to the raised box bottom; in the 1.8 leg-loss example this is
        // 1.63125 − 0.675 = 0.95625.
        return (float) (this.eyeHeight - this.collisionYOffset);
    }

    enum Mode {
        DEFAULT(false),
        /**
         * Only this mode raises the collision box; its offset is the height removed below it.
         */
        BOTH_LEGS_MISSING(true),
        HEAD_ONLY(false);

        private final boolean tracksCollisionYOffset;

        Mode(boolean tracksCollisionYOffset) {
            this.tracksCollisionYOffset = tracksCollisionYOffset;
        }

        boolean tracksCollisionYOffset() {
            return this.tracksCollisionYOffset;
        }
    }
}
