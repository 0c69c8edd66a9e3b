/*
 * Holds the mastery scaling switch and converts raw usage counts into effective mastery.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class MasteryConfig {
	
	private static final double USAGE_MASTERY_SCALE = 5.0D;

	private MasteryConfig() {}

	private static ForgeConfigSpec.BooleanValue usageScaling;

	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("mastery");
		usageScaling = builder
			.comment("""
				Enable PlayerPhysicalUsedNumber and PlayerTechniqueUsedNumber mastery scaling for player level and JJC damage.""")
			.define("usage_mastery_scaling", false);
		builder.pop();
	}

	public static boolean usageScalingEnabled() {
		JjaCommonConfig.spec();
		return usageScaling.get();
	}
	
	/**
	 * Clamps negatives to 0 and then divides by 5, so 37 gives 7.4 and -3 gives 0. It reads no
	 * config, so it does not call spec().
	 */
	public static double toEffectiveUsageMastery(double rawUsedNumber) {
		return Math.max(0.0D, rawUsedNumber) / USAGE_MASTERY_SCALE;
	}
}
