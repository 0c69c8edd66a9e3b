/*
 * Holds one technique switch under JJA.technique. It is defined by JjaCommonConfig's initializer
 * and read through a getter that forces that initializer to run first.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class TechniqueConfig {
	
	private TechniqueConfig() {}

	private static ForgeConfigSpec.BooleanValue heldItemRestriction;

	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("technique");
		heldItemRestriction = builder
			.comment("Enable addon held item restrictions for technique activation.")
			.define("held_item_restriction", true);
		builder.pop();
	}

	public static boolean heldItemRestrictionEnabled() {
		JjaCommonConfig.spec();
		return heldItemRestriction.get();
	}
}
