/*
 * Holds fixed float offsets used to pose a base arm and an extra arm of a model; the class only
 * carries static constants and cannot be constructed.
 */
package com.miravio.jja.jujutsu.trait.twinnedbody.client;

final class TwinnedBodyModelParams {

    public static final float BASE_ARM_X_ROT_OFFSET = -0.349066f;
    public static final float BASE_ARM_Z_ROT_OFFSET = 0.261799f;
    public static final float BASE_ARM_Z_OFFSET = -0.5f;

    public static final float EXTRA_ARM_Y_OFFSET = 4.0f;
    public static final float EXTRA_ARM_Z_OFFSET = 0.5f;
    public static final float EXTRA_ARM_X_ROT_OFFSET = 0.0f;
    public static final float EXTRA_ARM_Z_ROT_OFFSET = 0.0f;

    /**
     * Throwing here makes even a reflective construction fail, not just ordinary calls.
     */
    private TwinnedBodyModelParams() {
        throw new IllegalStateException("Do not instantiate");
    }
}
