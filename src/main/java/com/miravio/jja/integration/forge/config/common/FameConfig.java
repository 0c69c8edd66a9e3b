/*
 * Defines one boolean, on by default, in the fame section and reads it back. sukunaEnabled needs
 * define to have run first, since the field stays null until then.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Fame switches, stored under JJC.fame.
 */
public final class FameConfig {
	
	private FameConfig() {}

	private static ForgeConfigSpec.BooleanValue sukuna;

	static void define(ForgeConfigSpec.Builder builder) {
		builder.push("fame");
		sukuna = builder
			.comment("Let kills made while under the Sukuna effect grant fame.")
			.define("sukuna_fame", true);
		builder.pop();
	}

	public static boolean sukunaEnabled() {
		JjaCommonConfig.spec();
		return sukuna.get();
	}
}
