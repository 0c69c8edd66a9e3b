package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Physical ability tuning, stored under JJC.physical_ability.
 */
public final class PhysicalAbilityConfig {
	
	private PhysicalAbilityConfig() {}

	private static ForgeConfigSpec.IntValue buffIncreaseInterval;

	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("physical_ability");
		// The minimum of 1 keeps the interval a usable divisor and duration.
		buffIncreaseInterval = builder
			.comment("Ticks needed for each further level of the progressive physical ability buffs.")
			.defineInRange("buff_increase_interval", 100, 1, Integer.MAX_VALUE);
		builder.pop();
	}

	public static int buffIncreaseInterval() {
		JjaCommonConfig.spec();
		return buffIncreaseInterval.get();
	}
}
