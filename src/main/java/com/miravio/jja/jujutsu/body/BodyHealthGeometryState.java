/*
 * Immutable result of geometry resolution: the mode, the adjusted height, the vertical offset of
 * the collision box, and an eye height measured from the entity's original base.
 */
package com.miravio.jja.jujutsu.body;

record BodyHealthGeometryState(
        BodyHealthGeometryState.Mode mode,
        float height,
        double collisionYOffset,
        float eyeHeight
) {
    /**
     * A null mode becomes DEFAULT, so mode() and tracksCollisionYOffset never see null.
     */
    BodyHealthGeometryState {
        mode = mode == null ? Mode.DEFAULT : mode;
    }

    static BodyHealthGeometryState unchanged(float height, float eyeHeight) {
        return new BodyHealthGeometryState(Mode.DEFAULT, height, 0.0D, eyeHeight);
    }

    boolean appliesAdjustedSize() {
        return this.mode != Mode.DEFAULT && this.height > 0.0F;
    }

    boolean headOnly() {
        return this.mode == Mode.HEAD_ONLY;
    }

    boolean tracksCollisionYOffset() {
        return this.mode.tracksCollisionYOffset();
    }

    /**
     * Eye height measured from the bottom of the shrunken box; in the legless 1.8 example this is
     * 1.63125 - 0.675 = 0.95625.
     */
    float groundedEyeHeight() {
        return (float) (this.eyeHeight - this.collisionYOffset);
    }

    enum Mode {
        DEFAULT(false),
        /**
         * Only the legless mode raises the box by an offset; head-only keeps the offset at 0.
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
