/*
 * Holds two debug switches, read through static getters that first force JjaCommonConfig to
 * initialize.
 */
package com.miravio.jja.integration.forge.config.common;

import net.minecraftforge.common.ForgeConfigSpec;

public final class DebugConfig {
	
	private DebugConfig() {}

	private static ForgeConfigSpec.BooleanValue enabled;
	private static ForgeConfigSpec.BooleanValue defaultGamerule;

	/**
	 * Pushes no section of its own. JjaCommonConfig wraps this call in push and pop of debug, so
	 * keys resolve as debug.enable_debug and debug.default_gamerule.
	 */
	static void define(ForgeConfigSpec.Builder builder) {
		enabled = builder
			.comment("Write black flash and damage trace logs for combat debugging.")
			.define("enable_debug", false);
		defaultGamerule = builder
			.comment("""
				Apply the /jja debug default_gamerule preset when a new Overworld creates its initial spawn position.""")
			.define("default_gamerule", false);
	}

	public static boolean enabled() {
		JjaCommonConfig.spec();
		return enabled.get();
	}

	public static boolean defaultGamerule() {
		JjaCommonConfig.spec();
		return defaultGamerule.get();
	}
}
