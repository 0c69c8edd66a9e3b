/*
 * Declares the body_health section of the common config, an on/off switch plus one health value
 * per body part, and exposes each as a static getter. define fills the static value handles while
 * JjaCommonConfig builds its spec. Each getter first calls JjaCommonConfig.spec() so that class,
 * and with it define, has been initialized before a handle is read.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class BodyHealthConfig {
	
	private BodyHealthConfig() {}

	private static ForgeConfigSpec.BooleanValue enabled;

	private static ForgeConfigSpec.DoubleValue head;
	private static ForgeConfigSpec.DoubleValue torso;
	private static ForgeConfigSpec.DoubleValue rightArm;
	private static ForgeConfigSpec.DoubleValue leftArm;
	private static ForgeConfigSpec.DoubleValue rightLeg;
	private static ForgeConfigSpec.DoubleValue leftLeg;

	/**
	 * Called once from the JjaCommonConfig static block inside its JJA section, so keys land under
	 * JJA.body_health. The defaults total 52 across the six parts (8 + 12 + 8 * 4).
	 */
	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("body_health");
		enabled = builder
			.comment("Enable JJA body-part health.")
			.define("enabled", false);
		head = definePart(builder, "head", "head", 8.0);
		torso = definePart(builder, "torso", "torso", 12.0);
		rightArm = definePart(builder, "right_arm", "right arm", 8.0);
		leftArm = definePart(builder, "left_arm", "left arm", 8.0);
		rightLeg = definePart(builder, "right_leg", "right leg", 8.0);
		leftLeg = definePart(builder, "left_leg", "left leg", 8.0);
		builder.pop();
	}

	/**
	 * The lower bound of 0.5 keeps every part above zero health, while Double.MAX_VALUE leaves the
	 * top effectively open.
	 */
	private static ForgeConfigSpec.DoubleValue definePart(ForgeConfigSpec.Builder builder, String key, String partName,
			double defaultValue) {
		return builder
			.comment("Base JJA body-part health for the " + partName + " at vanilla max health 20. Health Boost scales this value.")
			.defineInRange(key, defaultValue, 0.5D, Double.MAX_VALUE);
	}

	public static boolean enabled() {
		JjaCommonConfig.spec();
		return enabled.get();
	}

	public static double head() {
		JjaCommonConfig.spec();
		return head.get();
	}

	public static double torso() {
		JjaCommonConfig.spec();
		return torso.get();
	}

	public static double rightArm() {
		JjaCommonConfig.spec();
		return rightArm.get();
	}

	public static double leftArm() {
		JjaCommonConfig.spec();
		return leftArm.get();
	}

	public static double rightLeg() {
		JjaCommonConfig.spec();
		return rightLeg.get();
	}

	public static double leftLeg() {
		JjaCommonConfig.spec();
		return leftLeg.get();
	}
}
