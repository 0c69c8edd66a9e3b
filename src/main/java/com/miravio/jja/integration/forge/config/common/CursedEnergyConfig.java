/*
 * Defines two boolean switches, both off by default, and reads them back through static getters.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Cursed energy scaling switches, stored under JJA.cursed_energy.
 */
public final class CursedEnergyConfig {
	
	private CursedEnergyConfig() {}

	private static ForgeConfigSpec.BooleanValue efficiencyScaling;
	private static ForgeConfigSpec.BooleanValue poolScaling;

	/**
	 * Adds the cursed_energy section to the caller's builder. Push and pop must pair so that later
	 * sections are not nested inside it.
	 */
	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("cursed_energy");
		efficiencyScaling = builder
			.comment("Enable JJA cursed energy efficiency scaling for technique costs.")
			.define("efficiency_scaling", false);
		poolScaling = builder
			.comment("Enable JJA cursed energy pool scaling for the maximum cursed energy.")
			.define("pool_scaling", false);
		builder.pop();
	}

	/**
	 * Both getters dereference fields set in define, so they throw NullPointerException if read
	 * before define has run.
	 */
	public static boolean efficiencyScalingEnabled() {
		JjaCommonConfig.spec();
		return efficiencyScaling.get();
	}

	public static boolean poolScalingEnabled() {
		JjaCommonConfig.spec();
		return poolScaling.get();
	}
}
