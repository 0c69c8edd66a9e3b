/*
 * Holds four boolean switches and two fatigue amounts. Each is assigned while the caller's builder
 * runs one of the two define methods, and each is read back by a static getter. The booleans
 * default to on, and the fatigue amounts default to 2 and 600 ticks. Each getter reads a field
 * that stays null until its define method has run, so defineJja must precede the boolean getters
 * and defineJjc the fatigue getters.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Reverse cursed technique settings split across two sections. defineJja writes JJA.RCT (the keys
 * JjaCommonConfigCondition names), and defineJjc writes JJC.RCT_related.
 */
public final class ReverseCursedTechniqueConfig {
	
	private ReverseCursedTechniqueConfig() {}

	private static ForgeConfigSpec.BooleanValue output;
	private static ForgeConfigSpec.BooleanValue brainDestruction;
	private static ForgeConfigSpec.BooleanValue brainRegeneration;
	private static ForgeConfigSpec.BooleanValue autoRct;
	private static ForgeConfigSpec.IntValue fatigueRate;
	private static ForgeConfigSpec.IntValue brainHealingFatigueAmount;

	/**
	 * Pushes and pops RCT around its keys, so the section lands wherever the builder currently
	 * points.
	 */
	static void defineJja(ForgeConfigSpec.Builder builder) {
		builder.push("RCT");
		output = builder
			.comment("Enable reverse cursed technique output.")
			.define("output", true);
		brainDestruction = builder
			.comment("Enable brain destruction from reverse cursed technique overuse.")
			.define("brain_destruction", true);
		brainRegeneration = builder
			.comment("Enable brain regeneration through reverse cursed technique.")
			.define("brain_regeneration", true);
		autoRct = builder
			.comment("Enable automatic reverse cursed technique.")
			.define("auto_rct_enabled", true);
		builder.pop();
	}

	static void defineJjc(ForgeConfigSpec.Builder builder) {
		builder.push("RCT_related");
		// A floor of 0 lets the rate be set so that no fatigue is added. With the default of 2,
		// ten ticks of output add 20 fatigue ticks.
		fatigueRate = builder
			.comment("FATIGUE ticks added for each tick of applied reverse cursed technique output.")
			.defineInRange("rct_fatigue_rate", 2, 0, Integer.MAX_VALUE);
		brainHealingFatigueAmount = builder
			.comment("FATIGUE ticks added when reverse cursed technique heals the brain.")
			.defineInRange("brain_healing_fatigue_amount", 600, 0, Integer.MAX_VALUE);
		builder.pop();
	}

	public static boolean outputEnabled() {
		JjaCommonConfig.spec();
		return output.get();
	}

	public static boolean brainDestructionEnabled() {
		JjaCommonConfig.spec();
		return brainDestruction.get();
	}

	public static boolean brainRegenerationEnabled() {
		JjaCommonConfig.spec();
		return brainRegeneration.get();
	}

	public static boolean autoRctEnabled() {
		JjaCommonConfig.spec();
		return autoRct.get();
	}

	public static int fatigueRate() {
		JjaCommonConfig.spec();
		return fatigueRate.get();
	}

	public static int brainHealingFatigueAmount() {
		JjaCommonConfig.spec();
		return brainHealingFatigueAmount.get();
	}
}
