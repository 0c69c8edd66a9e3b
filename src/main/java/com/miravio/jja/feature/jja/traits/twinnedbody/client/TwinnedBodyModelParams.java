package com.miravio.jja.feature.jja.traits.twinnedbody.client;

/**
 * Pose offsets for the main and extra arms of the twinned body, expressed in ModelPart terms.
 */
public final class TwinnedBodyModelParams {
	/**
	 * When applied to a GeoBone, the Y offset and X rotations are negated; the other values are
	 * added as they are.
	 */
	public static final float BASE_ARM_X_ROT_OFFSET = -0.349066f;
	public static final float BASE_ARM_Z_ROT_OFFSET = 0.261799f;
	public static final float BASE_ARM_Z_OFFSET = -0.5f;
	public static final float EXTRA_ARM_Y_OFFSET = 4.0f;
	public static final float EXTRA_ARM_Z_OFFSET = 0.5f;
	public static final float EXTRA_ARM_X_ROT_OFFSET = 0.0f;
	public static final float EXTRA_ARM_Z_ROT_OFFSET = 0.0f;

	private TwinnedBodyModelParams() {
		throw new IllegalStateException("Do not instantiate");
	}
}
