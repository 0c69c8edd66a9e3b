/*
 * Defines two counts in the starter_items section, each defaulting to 1 and bounded to 0 through
 * 64. Static getters return them, and they need define to have run first.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Item counts given on first join, stored under JJC.starter_items.
 */
public final class StarterItemsConfig {
	
	private StarterItemsConfig() {}

	private static ForgeConfigSpec.IntValue cursedTechniqueChangerCount;
	private static ForgeConfigSpec.IntValue professionChangerCount;

	/**
	 * Both keys share one push and pop, so they sit side by side in one section.
	 */
	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("starter_items");
		cursedTechniqueChangerCount = builder
			.comment("Number of Cursed Technique Changers given to a new player. 0 gives none.")
			.defineInRange("cursed_technique_changer_count", 1, 0, 64);
		professionChangerCount = builder
			.comment("Number of Profession Changers given to a new player. 0 gives none.")
			.defineInRange("profession_changer_count", 1, 0, 64);
		builder.pop();
	}

	public static int cursedTechniqueChangerCount() {
		JjaCommonConfig.spec();
		return cursedTechniqueChangerCount.get();
	}

	public static int professionChangerCount() {
		JjaCommonConfig.spec();
		return professionChangerCount.get();
	}
}
